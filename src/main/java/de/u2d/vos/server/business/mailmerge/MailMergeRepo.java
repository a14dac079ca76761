/*
 * Stores mail merges, with queries derived from the method names.
 */
package de.u2d.vos.server.business.mailmerge;

import de.u2d.vos.server.business.event.Event;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface MailMergeRepo extends CrudRepository<MailMerge, Integer> {
	
	/**
	 * Returns null when the event has no match. saveMailMerge relies on this.
	 */
	public MailMerge findByEventAndVentariId(Event event, int ventariId);
	
	public List<MailMerge> findByEventId(int eventId);
	
	public List<MailMerge> findByEvent(Event event);
	
}
