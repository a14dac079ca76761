/*
 * Applies the configured rules to participants built for the client and to participant search
 * entries. For a built participant it takes the rules whose execution list holds the event's
 * execution and whose condition matches the participant's values. It applies them in ascending id
 * order: flags, highlight classes, notifications, default templates and documents, print events
 * and field updates. The collected updates go to Ventari in one REST call after all rules have
 * run. A search entry gets only the style class of one rule.
 */
package de.u2d.vos.server.web.api.rule;

import com.google.common.base.Strings;

import de.u2d.vos.server.business.condition.ConditionService;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.impact.ImpactService;
import de.u2d.vos.server.business.rule.Rule;
import de.u2d.vos.server.business.rule.RuleService;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.ventari.api.VentariClient;
import de.u2d.vos.server.ventari.api.rest.VentariRestClient;
import de.u2d.vos.server.ventari.dto.TokenValueList;
import de.u2d.vos.server.web.api.AuthenticationFacade;
import de.u2d.vos.server.web.api.Message;
import de.u2d.vos.server.web.api.participant.BuildParticipantEvent;
import de.u2d.vos.server.web.api.participant.ClientParticipant;
import de.u2d.vos.server.web.api.search.BuildParticipantSearchEntryEvent;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@VosModuleConditional(VosModule.RULE)
@Component
public class RuleApiListener {

	@Autowired
	ApplicationEventPublisher eventPblshr;
	
	@Autowired
	AuthenticationFacade authFcd;

	@Autowired
	RuleService ruleSrvc;

	@Autowired
	ConditionService conditionSrvc;

	@Autowired
	FieldService fieldSrvc;

	@Autowired
	ImpactService impactSrvc;

	@EventListener
	@Order(100)
	public void handleBuildParticipantEvent(BuildParticipantEvent event) {
		ClientParticipant participant = event.getParticipant();
		
		// Each flag becomes true if any matching rule sets it. All flags are written at the end
		// even when no rule matches, so any values set on the participant earlier are replaced.
		boolean readonly = false;
		boolean disableAccredit = false;
		boolean disablePrint = false;

		Map<String, String> participantValues = event.getVentariParticipant().getValues().toMap();

		// Sorting by id makes the effects follow rule id order: notifications are added, print
		// events published and highlight classes appended in that order.
		List<Rule> matchingRules = event.getConfig().getRules().stream()
				.filter(r -> r.getExecution().contains(event.getRuleExecution())
						&& conditionSrvc.matchingCondition(r.getCondition(), participantValues))
				.sorted((r1, r2) -> Long.compare(r1.getId(), r2.getId())).collect(Collectors.toList());

		// collect field values that the matching rules change on the participant
		TokenValueList updateValues = new TokenValueList();
		// create highlighting rule from matching rules
		StringBuilder sbHighlight = new StringBuilder();

		for (Rule r : matchingRules) {

			if (r.isReadonly()) {
				readonly = true;
			}

			if (r.isDisableAccredit()) {
				disableAccredit = true;
			}

			if (r.isDisablePrint()) {
				disablePrint = true;
			}

			if (r.getAction() != null) {
				if (r.getAction().getImpact() != null) {
					// Impact values come keyed by field id and are turned into field tokens here,
					// because the Ventari update takes token-value pairs. The current user's login
					// and the participant's values are passed to compute them.
					impactSrvc.getImpactValues(r.getAction().getImpact(), authFcd.getUser().getLogin(), Optional.ofNullable(participantValues))
							.forEach((k, v) -> {
								updateValues.putVal(fieldSrvc.getFieldById(k).getToken(), v);
							});
				}
				if (r.getAction().getNotification() != null) {
					participant.addMessage(new Message(r.getAction().getNotification(), event.getValueMap(), event.getLanguage()));
				}
			}		


			// Each highlight is followed by a space, e.g. rules with "red" then "bold" give the
			// style class "red bold ".
			if (!Strings.isNullOrEmpty(r.getHighlight())) {
				sbHighlight.append(r.getHighlight()).append(" ");
			}

			// The rule's template is only marked as default among the templates already on the
			// participant. A print event is published only when the rule prints immediately and
			// the template has JSON.
			if (r.getCardTemplate() != null && participant.getCardTemplates() != null) {
				participant.getCardTemplates().stream().filter(cct -> cct.getId() == r.getCardTemplate().getId()).findFirst()
						.ifPresent(cct -> cct.setDefault(true));
				if (r.isPrintImmediately() && r.getCardTemplate().hasJSON()) {
					eventPblshr.publishEvent(new PrintCardEvent(participant.getId(), r.getCardTemplate(), event.getConfig(), event.getLanguage(), this));
				}
			}

			if (r.getMailMerge() != null && participant.getDocuments() != null) {
				participant.getDocuments().stream().filter(cmm -> cmm.getId() == r.getMailMerge().getId()).findFirst()
						.ifPresent(cmm -> cmm.setDefault(true));
				if (r.printMailMerge()) {
					eventPblshr.publishEvent(new PrintMailMergeEvent(participant.getId(), r.getMailMergePrinter().getSystemName(), r.getMailMerge().getVentariId(),
							event.getConfig(), event.getLanguage(), this));
				}
			}

		}

		// Updates are sent once, after all rules have run, and are skipped when empty, so no REST
		// client is built for participants without impacts.
		if (!updateValues.isEmpty()) {
			VentariRestClient restClient = new VentariClient.Builder()
					.forEvent(event.getConfig().getEvent())
					.withAuth(authFcd.getBearerToken())
					.build();
			restClient.updateParticipant(participant.getId(), updateValues);
		}

		participant.setReadonly(readonly);
		participant.setStyleClass(sbHighlight.toString());
		participant.setAccreditationDisabled(disableAccredit);
		participant.setPrintDisabled(disablePrint);

	}

	@EventListener
	public void handleBuildParticipantSearchEntryEvent(BuildParticipantSearchEntryEvent event) {
		//rules for participant search
		Map<String, String> participantValues = event.getVentariParticipant().getValues().toMap();
		// Rules with a blank search highlight are filtered out before choosing, so the lowest-id
		// matching rule that has a highlight wins. If none is left, the entry's style class is
		// left unchanged.
		event.getConfig().getRules().stream()
		.filter(r -> r.getExecution().contains(Rule.EXEC_SEARCH) &&
				conditionSrvc.matchingCondition(r.getCondition(), participantValues)
				&& r.getHighlightSearch() != null && !r.getHighlightSearch().trim().isEmpty()
				)
		.sorted((r1, r2) -> Long.compare(r1.getId(), r2.getId()))
		.findFirst()
		.ifPresent(r -> event.getEntry().setStyleClass(r.getHighlightSearch()));
	}

}
