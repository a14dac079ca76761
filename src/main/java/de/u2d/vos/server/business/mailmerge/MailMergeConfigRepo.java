/*
 * Stores mail merge configurations, with queries Spring Data derives from the method names.
 */
package de.u2d.vos.server.business.mailmerge;

import de.u2d.vos.server.business.equipment.Equipment;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface MailMergeConfigRepo extends CrudRepository<MailMergeConfig, Integer> {
	
	public List<MailMergeConfig> findByEventId(int eventId);
	
	/**
	 * Finds configs that have at least one assignment using this printer.
	 */
	public List<MailMergeConfig> findByAssignmentsPrinter(Equipment equipment);
	
	public List<MailMergeConfig> findByAssignmentsMailMergeId(int mailMergeId);
	
}
