/*
 * Persisted notification with a role, a severity, an optional icon, a title, a message text and an
 * ordered list of NotificationField rows. Each row points back to its notification through its
 * composite id. The copy constructor duplicates the scalar values and every row, and points the
 * row copies at the new instance. assumeFields brings the row list in line with a given list of
 * Field objects by comparing ids: it adds missing fields through addField, which applies the
 * helper's permission check, and drops rows whose field is no longer listed. getFieldsHelper loads
 * the current rows into the transient helper each time before handing it out.
 */
package de.u2d.vos.server.business.notification;

import de.u2d.vos.server.business.FontAwesome;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldListHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@SequenceGenerator(name = "notification_generator", sequenceName = "notification_seq", allocationSize=1)
public class Notification implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "notification_generator")
	private Integer id;

	@NotNull
	@Enumerated(EnumType.STRING)
	private MessageRole role;

	@NotNull
	@Enumerated(EnumType.STRING)
	private MessageSeverity severity;

	@Enumerated(EnumType.STRING)
	private FontAwesome icon;

	@Size(max = 100)
	private String title;

	@Size(min = 1, max = 255)
	private String message;

	private boolean cancelable;

	/**
	 * The owning side is the notification reference inside NotificationFieldId, and rows load in
	 * ascending sort order; no cascade is declared, so rows must be saved and deleted on their
	 * own.
	 */
	@OneToMany(mappedBy = "id.notification")
	@OrderBy("sort")
	private List<NotificationField> fields;
	/**
	 * Not persisted, so it exists only because every constructor path runs the no-arg constructor.
	 */
	@Transient
	private FieldListHelper<NotificationField> fieldsHelper;

	public Notification() {
		cancelable = true;
		fields = new ArrayList<>();
		fieldsHelper = new FieldListHelper<NotificationField>() {
			@Override
			public boolean isFieldPermitted(Field f) {
				// fields with ventari ids -2 and -3 cannot be used in notifications
				return f.getVentariId() != -2 && f.getVentariId() != -3;
			}
		};
	}

	/**
	 * Calling this() first gives the copy its own empty list and its own helper; the id is copied
	 * as well, so a caller that wants a new row must clear it.
	 */
	public Notification(Notification notification) {
		this();
		id = notification.id;
		title = notification.title;
		icon = notification.icon;
		message = notification.message;
		severity = notification.severity;
		role = notification.role;
		cancelable = notification.cancelable;

		notification.fields.forEach(nf -> {
			NotificationField nfCopy = new NotificationField(nf);
			// Without this repoint, each copied row's key would still name the source
			// notification.
			nfCopy.getId().setNotification(this);
			fields.add(nfCopy);
		});
	}

	/**
	 * Hash and equality use only the id, so two instances whose id is still null compare equal.
	 */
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

		Notification other = (Notification) obj;

		return Objects.equals(id, other.id);
	}

	public boolean hasMessage() {
		// A message made only of whitespace counts as no message.
		return message != null && !message.trim().isEmpty();
	}

	public boolean hasFields() {
		return fields != null && !fields.isEmpty();
	}

	public void addField(Field f) {
		if (fieldsHelper.isFieldPermitted(f)) {
			fields.add(new NotificationField(this, f));
		}
	}

	/**
	 * A null or empty argument removes every row. Example: rows exist for field ids 1 and 2 and
	 * the argument holds ids 2 and 3; field 3 is added if permitted, the row for 1 is removed, and
	 * the row for 2 keeps its settings.
	 */
	public void assumeFields(List<Field> fields) {
		if (fields == null || fields.isEmpty()) {
			this.fields.clear();
			return;
		}

		fields.stream().filter(f -> !this.fields.stream().anyMatch(nf -> nf.getField().getId() == f.getId())).forEach(f -> addField(f));

		// Removal runs after the additions, and the new rows match the argument list, so they
		// survive it.
		this.fields.removeIf(nf -> !fields.stream().anyMatch(f -> nf.getField().getId() == f.getId()));
	}
	
	/**
	 * Duplicate fields collapse according to Field's own equality.
	 */
	public Set<Field> getUsedFields() {
		Set<Field> used = new HashSet<>();
		if (fields != null) {
			fields.forEach(nf -> used.add(nf.getField()));
		}
		
		return used;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public MessageRole getRole() {
		return role;
	}

	public void setRole(MessageRole role) {
		this.role = role;
	}

	public MessageSeverity getSeverity() {
		return severity;
	}

	public void setSeverity(MessageSeverity severity) {
		this.severity = severity;
	}

	public FontAwesome getIcon() {
		return icon;
	}

	public void setIcon(FontAwesome icon) {
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isCancelable() {
		return cancelable;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public List<NotificationField> getFields() {
		return fields;
	}

	public void setFields(List<NotificationField> fields) {
		this.fields = fields;
	}

	public FieldListHelper<NotificationField> getFieldsHelper() {
		// The helper is refreshed on every call, so it also reflects a list replaced through
		// setFields.
		fieldsHelper.setFieldIds(fields);
		return fieldsHelper;
	}


}
