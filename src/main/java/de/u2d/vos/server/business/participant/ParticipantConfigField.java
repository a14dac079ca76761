/*
 * Persistent assignment of one field to one participant config, keyed by that pair. It carries
 * per-field settings: visibility, editable, required, focus, counter, two upload types and sort
 * position. Equality and hashing rest only on the key, so settings never affect set membership.
 * New assignments start from the defaults in the no-arg constructor, and copies get a fresh key
 * object, so a copy's key can be repointed without touching the source.
 */
package de.u2d.vos.server.business.participant;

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
public class ParticipantConfigField implements Serializable, FieldAssignment {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private ParticipantConfigFieldId id;

	/**
	 * Stored as the enum constant's name, so renaming a constant breaks existing rows.
	 */
	@Enumerated(EnumType.STRING)
	private FieldVisibility visibility;

	private boolean editable;

	private boolean required;

	private boolean focus;

	private boolean counter;

	@Enumerated(EnumType.STRING)
	private UploadFieldType uploadRead;

	@Enumerated(EnumType.STRING)
	private UploadFieldType uploadEdit;

	/**
	 * Ordering key for the config's field list; lower values come first.
	 */
	private int sort;

	/* *************************************************************** */

	public ParticipantConfigField() {
		// A key object always exists, so getId() setters work right after construction; MAX_VALUE
		// places unsorted assignments after all others.
		this.id = new ParticipantConfigFieldId();
		this.visibility = FieldVisibility.RW;
		this.editable = false;
		this.required = false;
		this.counter = false;
		this.sort = Integer.MAX_VALUE;
	}

	public ParticipantConfigField(ParticipantConfig participantConfig, Field field) {
		this();

		id.setParticipantConfig(participantConfig);
		id.setField(field);

		// Starts from the field's own required flag; setRequired later changes only this
		// assignment.
		required = field.isRequired();
	}

	public ParticipantConfigField(ParticipantConfigField participantConfigField) {
		// own id instance, so changing the copy's id leaves the original untouched
		id = participantConfigField.id == null ? null
				: new ParticipantConfigFieldId(participantConfigField.id.getParticipantConfig(),
						participantConfigField.id.getField());
		// Every setting is copied, including sort, so the copy keeps its place in the order.
		this.visibility = participantConfigField.visibility;
		this.editable = participantConfigField.editable;
		this.required = participantConfigField.required;
		this.focus = participantConfigField.focus;
		this.counter = participantConfigField.counter;
		this.uploadRead = participantConfigField.uploadRead;
		this.uploadEdit = participantConfigField.uploadEdit;
		this.sort = participantConfigField.sort;
	}

	/* ***************************************************************** */

	@Override
	public int hashCode() {
		// Depends on the key, so an assignment whose key changes while it sits in a hash set can
		// no longer be found there.
		return Objects.hash(id);
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;

		ParticipantConfigField other = (ParticipantConfigField) obj;

		return Objects.equals(id, other.id);
	}

	/* *************************************************************** */
	/* Getter/ Setter */
	/* *************************************************************** */

	@Override
	public Field getField() {
		// Reads through the key; throws NullPointerException when the id is null, for example
		// after copying an assignment that had no key.
		return id.getField();
	}

	public ParticipantConfigFieldId getId() {
		return id;
	}

	public void setId(ParticipantConfigFieldId id) {
		this.id = id;
	}

	public FieldVisibility getVisibility() {
		return visibility;
	}

	public void setVisibility(FieldVisibility visibility) {
		this.visibility = visibility;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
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

	public UploadFieldType getUploadRead() {
		return uploadRead;
	}

	public void setUploadRead(UploadFieldType uploadRead) {
		this.uploadRead = uploadRead;
	}

	public UploadFieldType getUploadEdit() {
		return uploadEdit;
	}

	public void setUploadEdit(UploadFieldType uploadEdit) {
		// Editable is derived here: a non-null upload type sets it true and null sets it false,
		// overriding any earlier setEditable call.
		editable = (uploadEdit != null);
		this.uploadEdit = uploadEdit;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
}
