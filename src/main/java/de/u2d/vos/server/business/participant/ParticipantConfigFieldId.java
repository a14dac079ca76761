/*
 * Composite key of an assignment: the owning participant config plus the field, both many-to-one.
 * Equality and hashing combine both parts.
 */
package de.u2d.vos.server.business.participant;

import de.u2d.vos.server.business.field.Field;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

@Embeddable
public class ParticipantConfigFieldId implements Serializable {

	private static final long serialVersionUID = 2L;

	@ManyToOne
	private ParticipantConfig participantConfig;

	@ManyToOne
	private Field field;

	/* ***************************************************************** */

	public ParticipantConfigFieldId() {

	}

	/**
	 * The copy constructor of ParticipantConfigField uses this to give each copy its own key
	 * object.
	 */
	public ParticipantConfigFieldId(ParticipantConfig participantConfig, Field field) {
		this.participantConfig = participantConfig;
		this.field = field;
	}

	/* ***************************************************************** */

	@Override
	public int hashCode() {
		// Hashes through ParticipantConfig, whose hash uses its id, so a key built while the
		// config is unsaved hashes differently once saving assigns an id.
		return Objects.hash(participantConfig, field);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if ((obj == null) || (getClass() != obj.getClass()))
			return false;

		ParticipantConfigFieldId other = (ParticipantConfigFieldId) obj;

		return (Objects.equals(participantConfig, other.participantConfig)) &&
						(Objects.equals(field, other.field));
	}

	/* ***************************************************************** */
	/* Getter/ Setter */
	/* ***************************************************************** */

	public ParticipantConfig getParticipantConfig() {
		return participantConfig;
	}

	public void setParticipantConfig(ParticipantConfig participantConfig) {
		this.participantConfig = participantConfig;
	}

	public Field getField() {
		return field;
	}

	public void setField(Field field) {
		this.field = field;
	}
}
