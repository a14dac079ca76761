/*
 * Spring Data CRUD repository for accreditations, keyed by their Integer id.
 */
package de.u2d.vos.server.business.accreditation;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface AccreditationRepo extends CrudRepository<Accreditation, Integer> {
	/**
	 * This derived query matches on event.id. The service uses it to list and delete an event's
	 * accreditations.
	 */
	List<Accreditation> findByEventId(int eventId);
}
