/*
 * Spring Data repository for configurations, with queries derived from method names, such as
 * event.id for findByEventId.
 */
package de.u2d.vos.server.business.bcr;

import de.u2d.vos.server.business.field.Field;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface BCRConfigRepo extends CrudRepository<BCRConfig, Integer> {
	
	List<BCRConfig> findByEventId(int eventId);
	
	List<BCRConfig> findByFields(Field field);

}
