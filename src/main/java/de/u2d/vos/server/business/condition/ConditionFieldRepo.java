/*
 * Spring Data store for ConditionField by embedded id; derived queries list rows by the id's
 * condition and delete a field's rows, returning the count.
 */
package de.u2d.vos.server.business.condition;

import de.u2d.vos.server.business.field.Field;

import java.util.Collection;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ConditionFieldRepo extends CrudRepository<ConditionField, ConditionFieldId> {

	public Collection<ConditionField> findByIdCondition(Condition condition);
	
	public Long deleteByIdField(Field field);

}
