/*
 * Spring Data repository for SMSConfig with Integer ids. Its finders, derived from their names,
 * search by event id and by linked field.
 */
package de.u2d.vos.server.business.sms;

import de.u2d.vos.server.business.field.Field;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SMSConfigRepo extends CrudRepository<SMSConfig, Integer> {
	public List<SMSConfig> findByEventId(int eventId);
	public List<SMSConfig> findByFields(Field field);
}
