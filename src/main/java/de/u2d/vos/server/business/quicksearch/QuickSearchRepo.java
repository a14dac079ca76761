/*
 * Spring Data repository for quick searches, keyed by their Integer id.
 */
package de.u2d.vos.server.business.quicksearch;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface QuickSearchRepo extends CrudRepository<QuickSearch, Integer> {

	/**
	 * This returns the quick searches whose event id equals eventId.
	 */
	List<QuickSearch> findByEventId(int eventId);
}
