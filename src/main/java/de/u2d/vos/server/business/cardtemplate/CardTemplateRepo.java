/*
 * Spring Data CRUD store for CardTemplate by Integer id, with a derived query listing templates by
 * their event's id.
 */
package de.u2d.vos.server.business.cardtemplate;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CardTemplateRepo extends CrudRepository<CardTemplate, Integer> {

	List<CardTemplate> findByEventId(int eventId);

}
