/*
 * Service layer for rules: lookup, save, delete and cloning into another event. Conditions are
 * saved or deleted through ConditionService, and configurations that list a rule are updated
 * before the rule is deleted. Cloning rebuilds each reference (condition, action, mail merge, card
 * template) against the target event's own objects, and drops a reference with no counterpart.
 */
package de.u2d.vos.server.business.rule;

import de.u2d.vos.server.business.action.Action;
import de.u2d.vos.server.business.cardtemplate.CardTemplate;
import de.u2d.vos.server.business.condition.ConditionService;
import de.u2d.vos.server.business.configuration.ConfigurationRepo;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.mailmerge.MailMerge;
import de.u2d.vos.server.business.notification.NotificationService;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.persistence.EntityNotFoundException;
import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Transactional
public class RuleService {

	@Autowired
	ConditionService conditionSrvc;
	@Autowired
	NotificationService notificationSrvc;
	@Autowired
	RuleRepo ruleRp;
	@Autowired
	ConfigurationRepo configurationRp;

	public Optional<Rule> getRule(int id) {
		return ruleRp.findById(id);
	}

	public List<Rule> getRulesToEvent(int eventId) {
		return ruleRp.findByEventId(eventId);
	}

	private void deleteRule(Rule rule) {
		// A null rule is ignored, so callers may pass absent results straight through.
		if (rule == null)
			return;

		// Detaches the rule from every configuration that lists it, saving each one, before the
		// rule row is deleted.
		configurationRp.findByRules(rule).forEach(c -> {
			c.getRules().removeIf(cr -> cr.equals(rule));
			configurationRp.save(c);
		});

		if (rule.getCondition() != null) {
			// Keeps the id, then unlinks the condition from the rule before deleting it through
			// the condition service.
			int deleteId = rule.getCondition().getId();
			rule.setCondition(null);
			conditionSrvc.deleteCondition(deleteId);
		}
		ruleRp.delete(rule);
	}

	public void deleteRule(int ruleId) {
		// Optional.get() throws NoSuchElementException when no rule has this id.
		deleteRule(ruleRp.findById(ruleId).get());
	}

	public void deleteRulesToEvent(Event event) {
		ruleRp.findByEventId(event.getId()).forEach(r -> deleteRule(r));
	}

	public Rule saveRule(Rule rule) {
		if (rule.getCondition() != null) {
			// A condition with fields is saved. A stored condition without fields is unlinked and
			// deleted. An unsaved empty condition is just dropped, so such a rule is saved with no
			// condition.
			if (rule.getCondition().hasFields()) {
				rule.setCondition(conditionSrvc.saveCondition(rule.getCondition()));
			} else if (rule.getCondition().getId() != null) {
				int deleteId = rule.getCondition().getId();
				rule.setCondition(null);
				conditionSrvc.deleteCondition(deleteId);
			} else {
				rule.setCondition(null);
			}
		}

		return ruleRp.save(rule);
	}

	public Rule cloneToEvent(Integer id, Event event, Collection<Field> eventFields, Collection<MailMerge> eventMailMerges,
			Map<Integer, Action> actions, Map<Integer, CardTemplate> cardTemplates) {
		final Rule original = getRule(id).orElseThrow(() -> new EntityNotFoundException());
		Rule cloned = new Rule(original);
		cloned.setId(null);
		cloned.setEvent(event);
		cloned.setOriginalId(id);

		// The condition is rebuilt for the target event by the condition service, replacing the
		// copy made by the Rule copy constructor.
		cloned.setCondition(conditionSrvc.cloneToEvent(original.getCondition(), event, eventFields));

		// The action is taken from the map keyed by the source action's id. This replaces the
		// action copied in the constructor, and it becomes null when there is no entry.
		if (original.getAction() != null && actions != null && actions.containsKey(original.getAction().getId())) {
			cloned.setAction(actions.get(original.getAction().getId()));
		} else {
			cloned.setAction(null);
		}

		cloned.setMailMerge(null);
		// Mail merges are matched by ventariId among the target event's mail merges. With no
		// match, the clone has no mail merge, while its mail merge printer is kept from the
		// source.
		if (original.getMailMerge() != null && eventMailMerges != null) {
			eventMailMerges.stream().filter(mm -> mm.getVentariId() == original.getMailMerge().getVentariId()).findAny()
					.ifPresent(mm -> cloned.setMailMerge(mm));
		}
		if (original.getCardTemplate() != null && cardTemplates != null && cardTemplates.containsKey(original.getCardTemplate().getId())) {
			cloned.setCardTemplate(cardTemplates.get(original.getCardTemplate().getId()));
		} else {
			cloned.setCardTemplate(null);
		}

		return ruleRp.save(cloned);
	}
}
