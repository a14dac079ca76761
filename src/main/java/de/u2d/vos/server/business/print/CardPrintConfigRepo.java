/*
 * Spring Data repository for card print configs, with queries derived from method names. The
 * Assignments queries reach into the embedded assignment list and return every config with an
 * assignment for the given printer or card template; findByFieldCardId matches on the card id
 * field.
 */
package de.u2d.vos.server.business.print;

import de.u2d.vos.server.business.cardtemplate.CardTemplate;
import de.u2d.vos.server.business.equipment.Equipment;
import de.u2d.vos.server.business.field.Field;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CardPrintConfigRepo extends CrudRepository<CardPrintConfig, Integer> {

	// Foreign keys
	
	public List<CardPrintConfig> findByEventId(int eventId);
	
	public List<CardPrintConfig> findByFieldCardId(Field field);
	
	public List<CardPrintConfig> findByAssignmentsPrinter(Equipment printer);

	public List<CardPrintConfig> findByAssignmentsCardTemplate(CardTemplate cardTemplate);
	
}
