/*
 * Spring Data CRUD access to action buttons; derived queries list the buttons of one event by its
 * id, and the buttons that reference a given action.
 */
package de.u2d.vos.server.business.actionbutton;

import de.u2d.vos.server.business.action.Action;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ActionButtonRepo extends CrudRepository<ActionButton, Integer>{
	
	public List<ActionButton> findByEventId(int eventId);
	
	public List<ActionButton> findByAction(Action action);

}
