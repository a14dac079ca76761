/*
 * Spring Data repository for assignments by composite key; derived queries list a config's
 * assignments by config id and delete every assignment of a field.
 */
package de.u2d.vos.server.business.participant;

import de.u2d.vos.server.business.field.Field;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ParticipantConfigFieldRepo extends CrudRepository<ParticipantConfigField, ParticipantConfigFieldId> {

	List<ParticipantConfigField> getAllByIdParticipantConfigId(Integer id);

	Long deleteByIdField(Field f);
}
