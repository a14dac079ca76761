/*
 * Spring Data repository for card print jobs keyed by string ids; it finds jobs created strictly
 * before a given date or using a given card template.
 */
package de.u2d.vos.server.business.print;

import de.u2d.vos.server.business.cardtemplate.CardTemplate;

import java.util.Date;
import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CardPrintJobRepo extends CrudRepository<CardPrintJob, String> {
	
	public List<CardPrintJob> findByCreatedLessThan(Date created);

	public List<CardPrintJob> findByCardTemplate(CardTemplate template);
	
}
