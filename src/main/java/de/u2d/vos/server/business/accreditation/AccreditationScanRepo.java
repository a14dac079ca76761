/*
 * CRUD repository for accreditation scan rows, keyed by the composite accreditation-field key.
 */
package de.u2d.vos.server.business.accreditation;

import de.u2d.vos.server.business.field.Field;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AccreditationScanRepo extends CrudRepository<AccreditationScan, AccreditationFieldId> {
	/**
	 * saveAccreditation uses this to find stored rows that are missing from the new list and
	 * delete them.
	 */
	List<AccreditationScan> findByIdAccreditation(Accreditation accreditation);
	/**
	 * Deletes the rows for this field across all accreditations and returns how many were removed.
	 */
	Long deleteByIdField(Field field);
}
