/*
 * Spring Data repository for searches keyed by Integer id, with queries derived from event id and
 * from fields.
 */
package de.u2d.vos.server.business.search;

import de.u2d.vos.server.business.field.Field;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SearchRepo extends CrudRepository<Search, Integer> {
    List<Search> findByEventId(int eventId);

    List<Search> findByFields(Field field);
}
