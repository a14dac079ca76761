/*
 * Composite key of an accreditation scan row, made of the accreditation and the field. Equality
 * and hash combine both parts, so the accreditation part compares by its id and the field part by
 * Field's own equals.
 */
package de.u2d.vos.server.business.accreditation;

import de.u2d.vos.server.business.field.Field;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

@Embeddable
public class AccreditationFieldId implements Serializable {
	private static final long serialVersionUID = 2L;

	@ManyToOne
	private Accreditation accreditation;
	
	@ManyToOne
	private Field field;
	
	public AccreditationFieldId() {}
	
	/**
	 * saveAccreditation and cloneToEvent reset the accreditation part after the owner is saved, so
	 * it holds the persisted instance.
	 */
	public AccreditationFieldId(Accreditation accreditation, Field field) {
		this.accreditation = accreditation;
		this.field = field;
	}
	

	@Override
	public int hashCode() {
		return Objects.hash(accreditation, field);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AccreditationFieldId other = (AccreditationFieldId) obj;
		return Objects.equals(accreditation, other.accreditation) && Objects.equals(field, other.field);		
	}

	public Accreditation getAccreditation() {
		return accreditation;
	}

	public void setAccreditation(Accreditation accreditation) {
		this.accreditation = accreditation;
	}

	public Field getField() {
		return field;
	}

	public void setField(Field field) {
		this.field = field;
	}
}
