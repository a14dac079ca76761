/*
 * Spring Data repository for quick search field rows, whose method names build queries through the
 * embedded id.
 */
package de.u2d.vos.server.business.quicksearch;

import de.u2d.vos.server.business.field.Field;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface QuickSearchFieldRepo extends CrudRepository<QuickSearchField, QuickSearchFieldId> {

	/**
	 * This finds the rows whose id.quickSearch.id equals the given id.
	 */
	List<QuickSearchField> getAllByIdQuickSearchId(Integer id);

	/**
	 * This deletes every row for the given field and returns how many were deleted.
	 */
	Long deleteByIdField(Field field);
}
