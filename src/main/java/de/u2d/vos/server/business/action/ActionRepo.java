/*
 * Spring Data CRUD access to actions; findByEventId lists one event's actions by that event's id.
 */
package de.u2d.vos.server.business.action;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ActionRepo extends CrudRepository<Action, Integer>{
	
	public List<Action> findByEventId(int eventId);

}
