/*
 * Transactional service for saving, loading, listing and deleting events. Deleting an event first
 * asks each dependent feature service to remove that event's configurations, templates, rules,
 * searches, actions and field groups. Only after all of them have run does it delete the event
 * itself. Deleting all events of a system repeats this cascade for each event. Events can be
 * listed as a flat list or as a map grouped by system, with systems ordered by name and each
 * system's events ordered by EventSort.
 */
package de.u2d.vos.server.business.event;

import de.u2d.vos.server.business.BusinessException;
import de.u2d.vos.server.business.accreditation.AccreditationService;
import de.u2d.vos.server.business.action.ActionService;
import de.u2d.vos.server.business.actionbutton.ActionButtonService;
import de.u2d.vos.server.business.bcr.BCRConfigService;
import de.u2d.vos.server.business.cardtemplate.CardTemplateService;
import de.u2d.vos.server.business.configuration.ConfigurationService;
import de.u2d.vos.server.business.creation.CreationService;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.leadmanagement.LeadManagementService;
import de.u2d.vos.server.business.mailmerge.MailMergeService;
import de.u2d.vos.server.business.participant.ParticipantConfigService;
import de.u2d.vos.server.business.phone.PhoneConfigService;
import de.u2d.vos.server.business.print.CardPrintConfigService;
import de.u2d.vos.server.business.quicksearch.QuickSearchService;
import de.u2d.vos.server.business.rule.RuleService;
import de.u2d.vos.server.business.search.SearchService;
import de.u2d.vos.server.business.sms.SMSConfigService;
import de.u2d.vos.server.business.system.VentariSystem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Transactional
public class EventService {

	@Autowired
	ConfigurationService configurationSrvc;
	@Autowired
	FieldService fieldSrvc;
	@Autowired
	MailMergeService mailMergeSrvc;
	@Autowired
	ParticipantConfigService participantConfigSrvc;
	@Autowired
	AccreditationService accreditationSrvc;
	@Autowired
	CreationService creationSrvc;
	@Autowired
	LeadManagementService leadManagementSrvc;
	@Autowired
	SearchService searchSrvc;
	@Autowired
	QuickSearchService quickSearchSrvc;
	@Autowired
	ActionButtonService actionButtonSrvc;
	@Autowired
	RuleService ruleSrvc;
	@Autowired
	ActionService actionSrvc;
	@Autowired
	CardPrintConfigService cardPrintConfigSrvc;
	@Autowired
	CardTemplateService cardTemplateSrvc;
	@Autowired
	BCRConfigService bcrConfigSrvc;
	@Autowired
	PhoneConfigService phoneConfigSrvc;
	@Autowired
	SMSConfigService smsConfigSrvc;

	@Autowired
	EventRepo eventRp;

	public Event saveEvent(Event event) {
		return eventRp.save(event);
	}

	/**
	 * All the dependent deletes and the final event delete share one transaction. A runtime
	 * exception in any step therefore rolls back the whole delete, not only the failing step.
	 */
	public void deleteEvent(Event event) {
		configurationSrvc.deleteConfigurationsToEvent(event);
		participantConfigSrvc.deleteParticipantConfigsToEvent(event);
		accreditationSrvc.deleteAccreditationsToEvent(event);
		creationSrvc.deleteCreationsToEvent(event);
		leadManagementSrvc.deleteLeadManagementsToEvent(event);
		searchSrvc.deleteSearchsToEvent(event);
		quickSearchSrvc.deleteSearchesToEvent(event);
		actionButtonSrvc.deleteActionButtonsToEvent(event);
		ruleSrvc.deleteRulesToEvent(event);
		actionSrvc.deleteActionsToEvent(event);
		cardPrintConfigSrvc.deleteCardPrintConfigsToEvent(event);
		cardTemplateSrvc.deleteTemplatesToEvent(event);
		mailMergeSrvc.deleteMailMergeConfigsToEvent(event);
		bcrConfigSrvc.deleteBCRConfigsToEvent(event);
		phoneConfigSrvc.deletePhoneConfigsToEvent(event);
		smsConfigSrvc.deleteSMSConfigsToEvent(event);
		fieldSrvc.deleteGroupsToEvent(event);
		mailMergeSrvc.deleteMailMergeToEvent(event);

		// Runs last so that no dependent record removed above still refers to the event when it
		// goes.
		eventRp.delete(event);
	}
	
	public void deleteAllEventsToSystem(VentariSystem system) {
		// Each event goes through the full deleteEvent cascade. A system without events deletes
		// nothing.
		eventRp.findBySystem(system).forEach(e -> deleteEvent(e));
	}
	
	/**
	 * Unlike getEventByVentariId, a missing id raises a BusinessException that carries the id as
	 * its message argument instead of returning empty.
	 */
	public Event getEvent(int eventId) {
		Optional<Event> opt = eventRp.findById(eventId);
		if (!opt.isPresent()) {
			throw new BusinessException("event.not-found").addMessageArgument(eventId);
		}
		return opt.get();
	}

	public Optional<Event> getEventByVentariId(int ventariId) {
		return eventRp.findByVentariId(ventariId);
	}

	public List<Event> getAllEvents() {
		List<Event> result = new ArrayList<>();
		// findAll yields an Iterable, so its elements are copied into a new ArrayList that the
		// caller may modify.
		eventRp.findAll().forEach(result::add);
		return result;
	}

	/**
	 * The map is built by grouping, then sorting the groups by system name and inserting them in
	 * that order. The LinkedHashMap keeps insertion order, so systems named B and A come out as A
	 * then B. Events without a system make groupingBy throw, because it rejects null keys.
	 */
	public LinkedHashMap<VentariSystem, List<Event>> getAllEventMap() {
		LinkedHashMap<VentariSystem, List<Event>> result = new LinkedHashMap<>();
		getAllEvents().stream()
			.collect(Collectors.groupingBy(Event::getSystem))
			.entrySet().stream()
			.sorted((o1, o2) -> o1.getKey().getName().compareTo(o2.getKey().getName()))
			.forEachOrdered(e -> result.put(e.getKey(), e.getValue().stream().sorted(new EventSort()).collect(Collectors.toList())));
		return result;
	}
}
