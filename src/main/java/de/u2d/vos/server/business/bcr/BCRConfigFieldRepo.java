/*
 * Spring Data repository for field assignments; its queries come from method names walking the
 * embedded key.
 */
package de.u2d.vos.server.business.bcr;

import de.u2d.vos.server.business.field.Field;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface BCRConfigFieldRepo extends CrudRepository<BCRConfigField, BCRConfigFieldId> {

	List<BCRConfigField> getAllByIdBcrConfigId(Integer bcrConfigId);
	
	/**
	 * Removes every assignment to the given field in any configuration and returns how many rows
	 * were removed.
	 */
	Long deleteByIdField(Field field);
	
}
