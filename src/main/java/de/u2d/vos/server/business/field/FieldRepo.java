/*
 * Spring Data derived queries for fields: one field by ventari id within a group's event, or all
 * fields of a group.
 */
package de.u2d.vos.server.business.field;

import de.u2d.vos.server.business.event.Event;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface FieldRepo extends CrudRepository<Field, Long>{

    /**
     * Resolves through the property path group.event, matching only fields whose group belongs to
     * the given event.
     */
    Field getByVentariIdAndGroupEvent(int ventariId, Event event);

    List<Field> getByGroup(Group group);

}
