/*
 * Spring Data queries returning an event's groups, by id or by entity; no ordering is requested,
 * so callers sort.
 */
package de.u2d.vos.server.business.field;

import de.u2d.vos.server.business.event.Event;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface GroupRepo extends CrudRepository<Group, Long> {

    List<Group> getByEventId(int eventId);
    List<Group> getByEvent(Event event);
}
