/*
 * Copies configurations, and the component setups they use, from other events into a target event.
 * getDataForClone gathers, for each other event, its configurations, the target's field ids and
 * that event's card templates for selection. cloneIntoEvent then clones the chosen card templates
 * and components into the target event, each through its own service. It collects the clones in
 * maps keyed by the id of the component they were copied from. Components that reference others
 * are cloned after them, and each chosen configuration is then rebuilt with links pointing at the
 * clones and saved.
 */
package de.u2d.vos.server.business.configuration;

import de.u2d.vos.server.business.accreditation.Accreditation;
import de.u2d.vos.server.business.accreditation.AccreditationService;
import de.u2d.vos.server.business.action.Action;
import de.u2d.vos.server.business.action.ActionService;
import de.u2d.vos.server.business.actionbutton.ActionButton;
import de.u2d.vos.server.business.actionbutton.ActionButtonService;
import de.u2d.vos.server.business.bcr.BCRConfig;
import de.u2d.vos.server.business.bcr.BCRConfigService;
import de.u2d.vos.server.business.cardtemplate.CardTemplate;
import de.u2d.vos.server.business.cardtemplate.CardTemplateService;
import de.u2d.vos.server.business.creation.Creation;
import de.u2d.vos.server.business.creation.CreationService;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.event.EventService;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.leadmanagement.LeadManagement;
import de.u2d.vos.server.business.leadmanagement.LeadManagementService;
import de.u2d.vos.server.business.mailmerge.MailMerge;
import de.u2d.vos.server.business.mailmerge.MailMergeConfig;
import de.u2d.vos.server.business.mailmerge.MailMergeService;
import de.u2d.vos.server.business.participant.ParticipantConfig;
import de.u2d.vos.server.business.participant.ParticipantConfigService;
import de.u2d.vos.server.business.phone.PhoneConfig;
import de.u2d.vos.server.business.phone.PhoneConfigService;
import de.u2d.vos.server.business.print.CardPrintConfig;
import de.u2d.vos.server.business.print.CardPrintConfigService;
import de.u2d.vos.server.business.quicksearch.QuickSearch;
import de.u2d.vos.server.business.quicksearch.QuickSearchService;
import de.u2d.vos.server.business.rule.Rule;
import de.u2d.vos.server.business.rule.RuleService;
import de.u2d.vos.server.business.search.Search;
import de.u2d.vos.server.business.search.SearchService;
import de.u2d.vos.server.business.sms.SMSConfig;
import de.u2d.vos.server.business.sms.SMSConfigService;
import de.u2d.vos.server.web.admin.configuration.insert.InsertComponent.InsertComponentType;
import de.u2d.vos.server.web.admin.configuration.insert.InsertElement;
import de.u2d.vos.server.web.admin.configuration.insert.InsertEvent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ConfigurationInsertService {
	@Autowired
	RuleService ruleSrvc;
	@Autowired
	QuickSearchService quickSearchSrvc;
	@Autowired
	ActionButtonService actionButtonSrvc;
	@Autowired
	LeadManagementService leadManagementSrvc;
	@Autowired
	AccreditationService accreditationSrvc;
	@Autowired
	CreationService creationSrvc;
	@Autowired
	SearchService searchSrvc;
	@Autowired
	SMSConfigService smsSrvc;
	@Autowired
	EventService eventSrvc;
	@Autowired
	FieldService fieldSrvc;
	@Autowired
	ParticipantConfigService participantConfigSrvc;
	@Autowired
	BCRConfigService bcrConfigSrvc;
	@Autowired
	PhoneConfigService phoneConfigSrvc;
	@Autowired
	MailMergeService mailMergeSrvc;
	@Autowired
	ActionService actionSrvc;
	@Autowired
	CardPrintConfigService cardPrintConfigSrvc;
	@Autowired
	CardTemplateService cardTemplateSrvc;
	@Autowired
	ConfigurationRepo configurationRp;

	/**
	 * currentEventId is the target event: the getVentariId values of its fields go to each
	 * InsertEvent, and its own configurations are excluded by findByEventIdNot.
	 */
	public List<InsertEvent> getDataForClone(int currentEventId) {
		Event event = eventSrvc.getEvent(currentEventId);
		Set<Integer> availableFields = fieldSrvc.getFieldsToEvent(event).stream().map(Field::getVentariId)
				.collect(Collectors.toSet());
		List<InsertEvent> events = new ArrayList<>();
		// Grouping by the Event entity yields one InsertEvent per other event that has at least
		// one configuration; events without configurations do not appear.
		configurationRp.findByEventIdNot(currentEventId).stream().collect(Collectors.groupingBy(Configuration::getEvent))
				.forEach((e, configs) -> {
					events.add(new InsertEvent(e, configs, availableFields));
				});

		// Card templates are loaded for each listed event and reduced to id and name pairs.
		events.forEach(e -> {
			e.setCardTemplates(
					cardTemplateSrvc.getTemplatesToEvent(e.getId()).stream()
							.map(ct -> new InsertElement(ct.getId(), ct.getName()))
							.collect(Collectors.toList()));
		});

		// Sorted by name because groupingBy makes no promise about the order of its map.
		events.sort(Comparator.comparing(InsertElement::getName));

		return events;
	}

	/**
	 * Runs cloneFunction on each id selected for the given type and keys the clones by
	 * keyFunction, which callers pass as the clone's original id, so later steps can find a clone
	 * from the source id. An absent type gives an empty map, so lookups in it return null.
	 * Collectors.toMap throws IllegalStateException if two clones yield the same key.
	 */
	private <T> Map<Integer, T> cloneComponents(
			Map<InsertComponentType, Set<Integer>> componentIds,
			InsertComponentType type,
			Class<T> clazz,
			Function<Integer, T> cloneFunction,
			Function<T, Integer> keyFunction) {
		if (!componentIds.containsKey(type)) {
			return new HashMap<>();
		}

		return componentIds.get(type).stream()
				.map(cloneFunction)
				.collect(Collectors.toMap(keyFunction, Function.identity()));
	}

	/**
	 * Order matters: BCR configs are cloned before the participant, creation and lead management
	 * setups that take their map. Actions come before action buttons and rules, and card templates
	 * come first of all because rules and card print configs need them. eventFields and
	 * eventMailMerges are loaded once from the target event and passed to the clone calls.
	 */
	public void cloneIntoEvent(Integer eventId, Set<Integer> configurationIds,
			Map<InsertComponentType, Set<Integer>> componentIds, Set<Integer> cardTemplateIds) {
		Event event = eventSrvc.getEvent(eventId);
		Set<Field> eventFields = fieldSrvc.getFieldsToEvent(event);
		List<MailMerge> eventMailMerges = mailMergeSrvc.getMailMergeToEvent(event);

		// Card templates are cloned from their own id set, independent of componentIds, and keyed
		// by original id.
		Map<Integer, CardTemplate> clonedCardTemplates = cardTemplateIds
				.stream()
				.map(id -> cardTemplateSrvc.cloneToEvent(id, event))
				.collect(Collectors.toMap(CardTemplate::getOriginalId, Function.identity()));

		// Get cloned components
		Map<Integer, BCRConfig> clonedBCRConfigs = cloneComponents(componentIds,
				InsertComponentType.BCR,
				BCRConfig.class,
				id -> bcrConfigSrvc.cloneToEvent(id, event, eventFields),
				BCRConfig::getOriginalId);

		Map<Integer, Action> clonedActions = cloneComponents(componentIds,
				InsertComponentType.ACTION,
				Action.class,
				id -> actionSrvc.cloneToEvent(id, event, eventFields),
				Action::getOriginalId);

		Map<Integer, ParticipantConfig> clonedParticipantConfigs = cloneComponents(componentIds,
				InsertComponentType.PARTICIPANT,
				ParticipantConfig.class,
				id -> participantConfigSrvc.cloneToEvent(id, event, eventFields, clonedBCRConfigs),
				ParticipantConfig::getOriginalId);

		Map<Integer, Creation> clonedCreations = cloneComponents(componentIds,
				InsertComponentType.CREATION,
				Creation.class,
				id -> creationSrvc.cloneToEvent(id, event, eventFields, clonedBCRConfigs),
				Creation::getOriginalId);

		Map<Integer, Search> clonedSearches = cloneComponents(componentIds,
				InsertComponentType.SEARCH,
				Search.class,
				id -> searchSrvc.cloneToEvent(id, event, eventFields),
				Search::getOriginalId);

		Map<Integer, QuickSearch> clonedQuickSearches = cloneComponents(componentIds,
				InsertComponentType.QUICKSEARCH,
				QuickSearch.class,
				id -> quickSearchSrvc.cloneToEvent(id, event, eventFields),
				QuickSearch::getOriginalId);

		Map<Integer, PhoneConfig> clonedPhones = cloneComponents(componentIds,
				InsertComponentType.PHONE,
				PhoneConfig.class,
				id -> phoneConfigSrvc.cloneToEvent(id, event, eventFields),
				PhoneConfig::getOriginalId);

		Map<Integer, SMSConfig> clonedSms = cloneComponents(componentIds,
				InsertComponentType.SMS,
				SMSConfig.class,
				id -> smsSrvc.cloneToEvent(id, event, eventFields),
				SMSConfig::getOriginalId);

		Map<Integer, MailMergeConfig> clonedMailMerges = cloneComponents(componentIds,
				InsertComponentType.MAILMERGE,
				MailMergeConfig.class,
				id -> mailMergeSrvc.cloneToEvent(id, event, eventFields, eventMailMerges),
				MailMergeConfig::getOriginalId);

		Map<Integer, Accreditation> clonedAccreditations = cloneComponents(componentIds,
				InsertComponentType.ACCREDITATION,
				Accreditation.class,
				id -> accreditationSrvc.cloneToEvent(id, event, eventFields),
				Accreditation::getOriginalId);

		Map<Integer, LeadManagement> clonedLeadManagements = cloneComponents(componentIds,
				InsertComponentType.LEADMANAGEMENT,
				LeadManagement.class,
				id -> leadManagementSrvc.cloneToEvent(id, event, eventFields, clonedBCRConfigs),
				LeadManagement::getOriginalId);

		Map<Integer, ActionButton> clonedActionButtons = cloneComponents(componentIds,
				InsertComponentType.ACTIONBUTTON,
				ActionButton.class,
				id -> actionButtonSrvc.cloneToEvent(id, event, eventFields, clonedActions),
				ActionButton::getOriginalId);

		// Depends on the cloned actions and card templates
		Map<Integer, Rule> clonedRules = cloneComponents(componentIds,
				InsertComponentType.RULE,
				Rule.class,
				id -> ruleSrvc.cloneToEvent(id, event, eventFields, eventMailMerges, clonedActions, clonedCardTemplates),
				Rule::getOriginalId);

		// Depends on the cloned card templates
		Map<Integer, CardPrintConfig> clonedCardPrintConfigs = cloneComponents(componentIds,
				InsertComponentType.CARDPRINT,
				CardPrintConfig.class,
				id -> cardPrintConfigSrvc.cloneToEvent(id, event, eventFields, clonedCardTemplates),
				CardPrintConfig::getOriginalId);

		// Clone configurations and set cloned components
		for (Integer configId : configurationIds) {
			// Configuration ids that no longer exist are skipped without error.
			Optional<Configuration> optConfig = configurationRp.findById(configId);
			if (!optConfig.isPresent()) {
				continue;
			}
			Configuration config = optConfig.get();
			// The no-arg constructor's default activations survive only when the source has no
			// activation list; otherwise setModuleActivations below replaces them.
			Configuration cloned = new Configuration();
			cloned.setEvent(event);
			cloned.setName(config.getName());
			cloned.setIdleTimeout(config.getIdleTimeout());
			// Records the source id, the same link the component maps are keyed on.
			cloned.setOriginalId(config.getId());

			if (config.getModuleActivations() != null) {
				cloned.setModuleActivations(config.getModuleActivations().stream().map(ma -> {
					// Gets a fresh random id so the copy does not reuse the source row's key, and
					// is pointed at the cloned configuration; a quick search entry names the cloned
					// quick search.
					ModuleActivation clonedMA = new ModuleActivation(ma);
					clonedMA.setId(UUID.randomUUID().toString());
					clonedMA.setConfiguration(cloned);
					// An activation with no quick search id, or one whose quick search was not
					// selected for cloning, ends up with a null id.
					clonedMA.setQuickSearchId(Optional.ofNullable(clonedQuickSearches.get(ma.getQuickSearchId()))
							.map(QuickSearch::getId).orElse(null));
					return clonedMA;
				}).collect(Collectors.toList()));
			}

			// Each link is looked up among the clones by the source component's id; a component
			// that was not selected for cloning yields null, so the cloned configuration is left
			// without it.
			if (config.getParticipantConfig() != null) {
				cloned.setParticipantConfig(clonedParticipantConfigs.get(config.getParticipantConfig().getId()));
			}
			if (config.getAccreditation() != null) {
				cloned.setAccreditation(clonedAccreditations.get(config.getAccreditation().getId()));
			}
			if (config.getCreation() != null) {
				cloned.setCreation(clonedCreations.get(config.getCreation().getId()));
			}
			if (config.getSearch() != null) {
				cloned.setSearch(clonedSearches.get(config.getSearch().getId()));
			}
			// Mapped element by element in source order; a quick search that was not cloned
			// becomes a null entry.
			if (config.getQuickSearches() != null) {
				cloned.setQuickSearches(config.getQuickSearches().stream()
						.map(qs -> clonedQuickSearches.get(qs.getId()))
						.collect(Collectors.toList()));
			}
			if (config.getLeadManagement() != null) {
				cloned.setLeadManagement(clonedLeadManagements.get(config.getLeadManagement().getId()));
			}
			// Action buttons, and the rules below, are mapped the same way, each from its own
			// clone map.
			if (config.getActionButtons() != null) {
				cloned.setActionButtons(config.getActionButtons().stream()
						.map(ab -> clonedActionButtons.get(ab.getId()))
						.collect(Collectors.toList()));
			}
			if (config.getRules() != null) {
				cloned.setRules(config.getRules().stream()
						.map(r -> clonedRules.get(r.getId()))
						.collect(Collectors.toList()));
			}
			if (config.getCardPrintConfig() != null) {
				cloned.setCardPrintConfig(clonedCardPrintConfigs.get(config.getCardPrintConfig().getId()));
			}

			if (config.getMailMergeConfig() != null) {
				cloned.setMailMergeConfig(clonedMailMerges.get(config.getMailMergeConfig().getId()));
			}
			if (config.getPhoneConfig() != null) {
				cloned.setPhoneConfig(clonedPhones.get(config.getPhoneConfig().getId()));
			}
			if (config.getSmsConfig() != null) {
				cloned.setSmsConfig(clonedSms.get(config.getSmsConfig().getId()));
			}

			// Saving cascades to the cloned module activations through the ALL cascade on
			// moduleActivations.
			configurationRp.save(cloned);
		}
	}

}
