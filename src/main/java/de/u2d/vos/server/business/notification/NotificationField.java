/*
 * Join row linking one notification to one field, keyed by the composite NotificationFieldId. It
 * carries per-use settings: required, focus, counter, an upload type and a sort position. Equality
 * and hash follow the key, so two rows are equal when they name the same notification and field.
 * The row satisfies FieldAssignment by exposing the field stored in its key.
 */
package de.u2d.vos.server.business.notification;

import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldAssignment;
import de.u2d.vos.server.business.field.UploadFieldType;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

@Entity
public class NotificationField implements Serializable, FieldAssignment {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private NotificationFieldId id;

	private boolean required;
	private boolean focus;
	private boolean counter;
	
	@Enumerated(EnumType.STRING)
	private UploadFieldType uploadType;
	
	private int sort;

	public NotificationField() {
		id = new NotificationFieldId();
		required = false;
		focus = false;
		counter = false;
		// The largest int puts rows with no explicit position last under the notification's sort
		// ordering.
		sort = Integer.MAX_VALUE;
	}

	public NotificationField(Notification notification, Field field) {
		this();
		id.setNotification(notification);
		id.setField(field);
		
		// Only the field's current required flag is taken, as a starting value; later changes to
		// the field do not reach this row.
		required = field.isRequired();
	}

	/**
	 * Unlike the other constructors, this one does not call this(); a source row with a null key
	 * yields a copy with a null key.
	 */
	public NotificationField(NotificationField notificationField) {
		// own id instance, so changing the copy's id leaves the original untouched
		id = notificationField.id == null ? null
				: new NotificationFieldId(notificationField.id.getNotification(), notificationField.id.getField());
		required = notificationField.required;
		focus = notificationField.focus;
		counter = notificationField.counter;
		uploadType = notificationField.uploadType;
		sort = notificationField.sort;
	}

	@Override
	public int hashCode() {
		return Objects.hash(id);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		NotificationField other = (NotificationField) obj;

		return Objects.equals(id, other.id);
	}

	@Override
	public Field getField() {
		return id.getField();
	}

	public NotificationFieldId getId() {
		return id;
	}

	public void setId(NotificationFieldId id) {
		this.id = id;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public boolean isFocus() {
		return focus;
	}

	public void setFocus(boolean focus) {
		this.focus = focus;
	}

	public boolean isCounter() {
		return counter;
	}

	public void setCounter(boolean counter) {
		this.counter = counter;
	}

	public UploadFieldType getUploadType() {
		return uploadType;
	}

	public void setUploadType(UploadFieldType uploadType) {
		this.uploadType = uploadType;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

}
