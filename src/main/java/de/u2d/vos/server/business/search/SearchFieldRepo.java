/*
 * Spring Data repository for SearchField rows; its derived queries navigate the embedded id, and
 * deleteByIdField returns the number of rows removed.
 */
package de.u2d.vos.server.business.search;

import de.u2d.vos.server.business.field.Field;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SearchFieldRepo extends CrudRepository<SearchField, SearchFieldId> {
    List<SearchField> findByIdSearch(Search search);

    Long deleteByIdField(Field field);
}
