package de.u2d.vos.server.business.accreditation;

import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldAssignment;

import java.io.Serializable;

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
	 * The key object is shared with the source, not copied. Changing it through getId() affects
	 * both instances.
	 */
	public AccreditationScan(AccreditationScan accreditationScan) {
		this.id = accreditationScan.id;
		this.sort = accreditationScan.sort;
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
