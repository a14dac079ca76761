/*
 * Syncs an event's form structure and mail merges from a remote service into local entities.
 * readVentariConfig fetches the remote config, then saveGroups, saveFields and saveElements match
 * remote items to local ones by ventariId. Matched items are updated, new ones are created, and
 * local leftovers are removed. Negative ids mark items that exist only locally: group -1 holds the
 * special fields status (-1), participant id (-2) and barcode (-3). The class-level @Transactional
 * makes each public call a single transaction.
 */
package de.u2d.vos.server.ventari;

import de.u2d.vos.server.business.Translation;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.event.EventRepo;
import de.u2d.vos.server.business.field.FieldRepo;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.field.FieldType;
import de.u2d.vos.server.business.field.GroupRepo;
import de.u2d.vos.server.business.field.Subelement;
import de.u2d.vos.server.business.mailmerge.MailMergeService;
import de.u2d.vos.server.infrastructure.BasicAuth;
import de.u2d.vos.server.ventari.api.VentariClient;
import de.u2d.vos.server.ventari.api.VentariClientException;
import de.u2d.vos.server.ventari.api.rest.VentariRestClient;
import de.u2d.vos.server.ventari.dto.Element;
import de.u2d.vos.server.ventari.dto.EventConfig;
import de.u2d.vos.server.ventari.dto.Field;
import de.u2d.vos.server.ventari.dto.Group;
import de.u2d.vos.server.ventari.dto.ParticipantStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class VentariService {
	
	@Autowired EventRepo eventRp;
	@Autowired GroupRepo groupRp;
	@Autowired FieldRepo fieldRp;
	@Autowired FieldService fieldSrvc;
	@Autowired MailMergeService mailMergeSrvc;
	
	
	
	/*
	 * ============================================================================================
	 * Fields
	 * ============================================================================================
	 */
	
	public void readVentariConfig(Event event, String user, String password) {
		// A new client is built on every call, bound to this event and to the given credentials.
		EventConfig eventConfig = new VentariClient.Builder()
				.forEvent(event)
				.withAuth(new BasicAuth(user, password))
				.build()
				.readEventConfig();
		
		// The local name is filled from the remote one only when it is blank, e.g. "  " is
		// replaced but an existing name is kept; the saved instance is used in the steps that
		// follow.
		if ((event.getName() == null || event.getName().trim().isEmpty()) && eventConfig.getName() != null) {
			event.setName(eventConfig.getName());
			event = eventRp.save(event);
		}
		
		// Groups are synced first; their cleanup spares group -1, which createSpecialFields then
		// finds or creates.
		saveGroups(eventConfig.getGroups(), event);
		createSpecialFields(eventConfig.getStatus(), event);
	}
	
	private void saveGroups(List<Group> ventariGroups, Event event) {
		// Serves as a worklist: each matched group is removed from it, so whatever remains at the
		// end has no remote counterpart.
		List<de.u2d.vos.server.business.field.Group> groupsDB = fieldSrvc.getGroupsToEvent(event);

		for (Group vGroup : ventariGroups) {

			// The first local group with the same remote id is taken.
			Optional<de.u2d.vos.server.business.field.Group> optGroup = groupsDB.stream()
					.filter(gDB -> vGroup.getId() == gDB.getVentariId()).findFirst();
			de.u2d.vos.server.business.field.Group g;

			if (!optGroup.isPresent()) {
				// Group not found: create
				g = new de.u2d.vos.server.business.field.Group();
				g.setEvent(event);
				// A fresh Translation gives the setDe and setEn calls below an object to fill.
				g.setName(new Translation());

			} else {
				// Group found: update
				g = optGroup.get();
				// Removing the group here keeps an updated group from being deleted at the end.
				groupsDB.remove(g);
			}

			g.setVentariId(vGroup.getId());
			g.getName().setDe(vGroup.getTranslationValue("de"));
			g.getName().setEn(vGroup.getTranslationValue("en"));
			g.setSort(vGroup.getRowNum());

			// Persist
			g = groupRp.save(g);

			// Fields are synced against the instance returned by save.
			saveFields(vGroup.getFields(), g);
		}

		// Remove superfluous groups, exclude group with ventariId -1
		groupsDB.removeIf(g -> g.getVentariId() == -1);
		fieldSrvc.deleteGroups(groupsDB);
	}
	
	private void saveFields(List<Field> ventariFields, de.u2d.vos.server.business.field.Group group) {
		// Any fields still in this list after the loop are ones the remote group no longer has.
		List<de.u2d.vos.server.business.field.Field> fieldsDB = fieldRp.getByGroup(group);
		
		// Sort follows the position in the remote list, not the ids: the third remote field gets
		// sort 3.
		int sort = 1;
		
		for (Field vField : ventariFields) {
			Optional<de.u2d.vos.server.business.field.Field> optField = fieldsDB.stream()				
				.filter(fDB -> vField.getId() == fDB.getVentariId()).findFirst();
			
			de.u2d.vos.server.business.field.Field f;
			
			if (!optField.isPresent()) {
				// Field not found: create
				f = new de.u2d.vos.server.business.field.Field();
				f.setName(new Translation());
				f.setGroup(group);
				// Add to group
				group.getFields().add(f);

			} else {
				// Field found: update
				f = optField.get();
				
				// Taken off the list so this field survives the deletion at the end.
				fieldsDB.remove(f);
			}
			
			f.setVentariId(vField.getId());
			f.setToken(vField.getToken());
			f.getName().setDe(vField.getTranslationValue("de"));
			f.getName().setEn(vField.getTranslationValue("en"));
			f.setLength(vField.getLength());
			f.setRequired(vField.isRequired());
			f.setValidationRegEx(vField.getRegex());
			f.setSort(sort); // Order of the fields is preserved
			
			// Field-Type conversion
			String ventariType = vField.getType();
			// Remote type names are mapped onto FieldType names: "Radio Button" becomes RADIO,
			// "input" becomes TEXT, and any other name is just uppercased, so "select" becomes
			// SELECT. A name with no matching FieldType constant makes valueOf throw
			// IllegalArgumentException.
			if (ventariType.equalsIgnoreCase("RADIO BUTTON")) {
				ventariType = "RADIO";
			} else if (ventariType.equalsIgnoreCase("INPUT")) {
				ventariType = "TEXT";
			}
			
			f.setType(FieldType.valueOf(ventariType.toUpperCase()));
			
			// Create field if not found, update otherwise
			f = fieldRp.save(f);
			
			// Elements are synced against the saved field.
			saveElements(vField.getElements(), f);
			
			sort++;
		}
		
		// Only this group's leftover fields are deleted; fields of other groups are untouched.
		fieldSrvc.deleteFields(fieldsDB);
	}
	
	private void saveElements(List<Element> ventariElements, de.u2d.vos.server.business.field.Field field) {
		// Works on a copy, so removing matched elements does not shrink the field's own
		// collection; what remains are elements the remote field no longer has.
		List<Subelement> elementsDB = new ArrayList<>(field.getElements());
		
		int sort = 1;
		
		for (Element vElement : ventariElements) {
			Optional<Subelement> optElement = elementsDB.stream()
				.filter(eDB -> vElement.getId() == eDB.getVentariId()).findFirst();
			
			Subelement e;
			
			// Element not found: create
			if (!optElement.isPresent()) {
				e = new Subelement();
				e.setName(new Translation());
				e.setField(field);
				// Add Element to elements of the field
				field.getElements().add(e);
				
			} else {
				// Element found: update
				e = optElement.get();
				
				elementsDB.remove(e);
			}
			
			e.setVentariId(vElement.getId());
			e.getName().setDe(vElement.getTranslationValue("de"));
			e.getName().setEn(vElement.getTranslationValue("en"));
			// As with fields, sort is the element's 1-based position in the remote list.
			e.setSort(sort); // Order of the elements is preserved
			
			sort++;
		}

		// Remove superfluous elements of the field
		field.getElements().removeAll(elementsDB);
		
		fieldRp.save(field);
	}
	
	/**
	 * Creates the fields "Status", "Participant ID", "Barcode" in a separate group
	 */
	private void createSpecialFields(List<ParticipantStatus> ventariStatus, Event event) {
	
		de.u2d.vos.server.business.field.Group specialGroup;
		
		// The special group is recognised by ventariId -1 among the event's groups.
		Optional<de.u2d.vos.server.business.field.Group> optGroup = 
				fieldSrvc.getGroupsToEvent(event).stream().filter(g -> g.getVentariId() == -1)
						.findFirst();
		// Group does not exist
		if (!optGroup.isPresent()) {
			specialGroup = new de.u2d.vos.server.business.field.Group();
			specialGroup.setEvent(event);
			specialGroup.setVentariId(-1);
			specialGroup.setName(new Translation("SONDERFELDER", "SPECIAL"));
			// The special group gets sort 0, while synced groups take their remote row numbers.
			specialGroup.setSort(0);
			// Persist group
			groupRp.save(specialGroup);
			
		} else {
			specialGroup = optGroup.get();
		}
		
		de.u2d.vos.server.business.field.Field statusField;
		
		// Check if basic fields exist, create them if not
		// Create Status field
		Optional<de.u2d.vos.server.business.field.Field> optField = specialGroup.getFields().stream()
				.filter(f -> f.getVentariId() == -1).findFirst();

		if (!optField .isPresent()) {
			de.u2d.vos.server.business.field.Field field = new de.u2d.vos.server.business.field.Field();
			field.setVentariId(-1);
			field.setType(FieldType.SELECT);
			field.setToken("status");
			field.setName(new Translation("Status", "Status"));
			field.setRequired(false);
			field.setLength(10);
			field.setGroup(specialGroup);
			specialGroup.addField(field);
			// Persist Field
			statusField = fieldRp.save(field);
		} else {
			statusField = optField.get();
		}
		
		// Status options are rebuilt on every sync, so they always mirror the remote status list;
		// three statuses get sort 1, 2 and 3.
		statusField.getElements().clear();
		
		int sort = 1;
		
		for (ParticipantStatus ps : ventariStatus) {
			Subelement element = new Subelement();
			element.setVentariId(ps.getId());
			element.getName().setDe(ps.getTranslationValue("de"));
			element.getName().setEn(ps.getTranslationValue("en"));
			element.setField(statusField);
			element.setSort(sort);
			
			statusField.addElement(element);
			
			sort++;
		}
		
		// Persist status field
		fieldRp.save(statusField);
		
		// Create Participant-id field
		optField = specialGroup.getFields().stream()
				.filter(f -> f.getVentariId() == -2).findFirst();
				
		if (!optField.isPresent()) {
			de.u2d.vos.server.business.field.Field field = new de.u2d.vos.server.business.field.Field();
			field.setVentariId(-2);
			field.setType(FieldType.TEXT);
			field.setToken("id");
			field.setName(new Translation("Teilnehmer ID", "Participant ID"));
			field.setRequired(true);
			field.setLength(10);
			field.setGroup(specialGroup);
			specialGroup.addField(field);
			
			field = fieldRp.save(field);
		}
		
		// Create Barcode field
		optField = specialGroup.getFields().stream()
				.filter(f -> f.getVentariId() == -3).findFirst();
				
		if (!optField.isPresent()) {
			de.u2d.vos.server.business.field.Field field = new de.u2d.vos.server.business.field.Field();
			field.setVentariId(-3);
			field.setType(FieldType.TEXT);
			field.setToken("barcode");
			field.setName(new Translation("Barcode", "Barcode"));
			field.setRequired(false);
			field.setLength(10);
			field.setGroup(specialGroup);
			specialGroup.addField(field);
			
			field = fieldRp.save(field);
		}
	}
	
	/**
	 * Fetches the event's remote mail merges and saves each one through MailMergeService. It then
	 * deletes the local mail merges whose ventariId is not in the remote list, so an empty remote
	 * list deletes all of the event's mail merges.
	 */
	public void readMailMerge(Event event, BasicAuth basicAuth) throws VentariClientException {
		VentariRestClient rest = new VentariClient.Builder()
				.forEvent(event)
				.withAuth(basicAuth)
				.build();
		
		// Collects the remote ids for the deletion check below.
		List<Integer> ventariIds = new ArrayList<>();
		rest.listMailMerge().forEach(mmVentari -> {
			mailMergeSrvc.saveMailMerge(event, mmVentari.getId(), mmVentari.getName(), 
					mmVentari.getDescription(), mmVentari.getScope());
			ventariIds.add(mmVentari.getId());
		});
		
		// Delete, if the list of ventariIds does not contain the id
		List<de.u2d.vos.server.business.mailmerge.MailMerge> toDelete = mailMergeSrvc
				.getMailMergeToEvent(event).stream().filter(mm -> !ventariIds.contains(mm.getVentariId()))
				.collect(Collectors.toList());
		
		mailMergeSrvc.deleteMailMerges(toDelete);
	}
}
