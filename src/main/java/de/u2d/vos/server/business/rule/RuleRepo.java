/*
 * Spring Data repository for Rule. Each finder's query is derived from its method name, for
 * example findByEventId matches on event.id.
 */
package de.u2d.vos.server.business.rule;

import de.u2d.vos.server.business.action.Action;
import de.u2d.vos.server.business.cardtemplate.CardTemplate;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface RuleRepo extends CrudRepository<Rule, Integer> {

	public List<Rule> findByEventId(int eventId);
	public List<Rule> findByAction(Action a);
	public List<Rule> findByCardTemplate(CardTemplate ct);
}
