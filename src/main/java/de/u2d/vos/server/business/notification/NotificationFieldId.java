/*
 * Composite key of a NotificationField, made of two many-to-one references, so each notification
 * and field pair can exist only once. Equality and hash combine both references and rely on their
 * own equals methods.
 */
package de.u2d.vos.server.business.notification;

import de.u2d.vos.server.business.field.Field;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

@Embeddable
public class NotificationFieldId implements Serializable {

	private static final long serialVersionUID = 2L;

	@ManyToOne
	private Notification notification;
	
	@ManyToOne
	private Field field;

	/**
	 * Required by JPA for embeddables; both references start null.
	 */
	public NotificationFieldId() {
	}

	public NotificationFieldId(Notification notification, Field field) {
		this.notification = notification;
		this.field = field;
	}

	@Override
	public int hashCode() {
		// The hash depends on mutable references, and Notification's hash depends on its id, so a
		// key must not be changed while it sits in a hashed collection.
		return Objects.hash(notification, field);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}

		NotificationFieldId other = (NotificationFieldId) obj;

		return Objects.equals(notification, other.notification) && Objects.equals(field, other.field);
	}

	public Notification getNotification() {
		return notification;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}

	public Field getField() {
		return field;
	}

	public void setField(Field field) {
		this.field = field;
	}

}
