package de.u2d.vos.server.business.accreditation;

import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldAssignment;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

/**
 * Assignment of a field to an {@link Accreditation} for the scan process,
 * together with its sort order.
 */
@Entity
public class AccreditationScan implements Serializable, FieldAssignment {
	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private AccreditationFieldId id;
	
	private int sort;

	public AccreditationScan() {
		id = new AccreditationFieldId();
		// MAX_VALUE sorts new assignments after all existing ones under @OrderBy("sort").
		sort = Integer.MAX_VALUE;
	}
	
	public AccreditationScan(Accreditation accreditation, Field field) {
		this();
		this.id.setAccreditation(accreditation);
		this.id.setField(field);
	}
	
	/**
	 * The copy gets its own key object with the source's accreditation and field, so changing it
	 * through getId() leaves the source untouched.
	 */
	public AccreditationScan(AccreditationScan accreditationScan) {
		this.id = accreditationScan.id == null ? null
				: new AccreditationFieldId(accreditationScan.id.getAccreditation(), accreditationScan.id.getField());
		this.sort = accreditationScan.sort;
	}
	
	/**
	 * Equality and hash use only the key, accreditation plus field.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(id);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		AccreditationScan other = (AccreditationScan) obj;
		return Objects.equals(id, other.id);
	}
	
	@Override
	public Field getField() {
		return id.getField();
	}

	public AccreditationFieldId getId() {
		return id;
	}

	public void setId(AccreditationFieldId id) {
		this.id = id;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
}
