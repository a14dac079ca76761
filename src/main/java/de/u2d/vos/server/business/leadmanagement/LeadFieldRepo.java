/*
 * Spring Data repository for LeadField; its methods are derived queries that walk into the
 * embedded key's lead and field.
 */
package de.u2d.vos.server.business.leadmanagement;

import de.u2d.vos.server.business.field.Field;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface LeadFieldRepo extends CrudRepository<LeadField, LeadFieldId> {

    List<LeadField> getAllByIdLeadId(Integer leadId);

    Long deleteByIdField(Field field);

}
