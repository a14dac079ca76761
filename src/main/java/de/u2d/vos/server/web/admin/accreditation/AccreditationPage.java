/*
 * Serves the admin screens for the accreditations of the event held in the session attribute
 * currentEvent: a sorted list, an entity form for new and existing entries, and save and delete.
 * Form buttons that add or remove scan and impact fields post back to the same path, change the
 * bound accreditation in memory and re-render the form without saving. The form only carries field
 * ids, so every handler that re-renders a bound accreditation first calls refreshFields to reload
 * the full Field objects. The current event is always taken from the session rather than from the
 * posted form.
 */
package de.u2d.vos.server.web.admin.accreditation;

import de.u2d.vos.server.business.accreditation.Accreditation;
import de.u2d.vos.server.business.accreditation.AccreditationService;
import de.u2d.vos.server.business.configuration.ConfigurationComponentSort;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.event.EventService;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.field.Group;
import de.u2d.vos.server.infrastructure.MessageResolver;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.admin.CurrentEvent;
import de.u2d.vos.server.web.admin.CurrentEventController;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.SessionAttribute;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@VosModuleConditional(VosModule.ACCREDITATION)
@CurrentEventController
@RequestMapping("/admin/ec/accreditation")
public class AccreditationPage {

	private static final String TEMPLATE_LIST = "accreditation/list";
	private static final String TEMPLATE_ENTITY = "accreditation/entity";

	@Autowired
	MessageResolver msg;
	@Autowired
	AccreditationService accreditationSrvc;
	@Autowired
	FieldService fieldSrvc;
	@Autowired
	EventService eventSrvc;
	@Autowired
	AccreditationValidator accreditationVldtr;

	/**
	 * Replaces the Field inside each scan-field and impact-field entry with the one the field
	 * service loads by that entry's id, because binding leaves entries holding only an id. Impact
	 * may be null and is skipped then; the scan-field collection is read without a null check.
	 */
	private void refreshFields(Accreditation a) {
		a.getScanFields().forEach(as -> as.getId().setField(fieldSrvc.getFieldById(as.getId().getField().getId())));
		if (a.getImpact() != null) {
			a.getImpact().getFields().forEach(imf -> imf.getId().setField(fieldSrvc.getFieldById(imf.getId().getField().getId())));
		}
	}

	/**
	 * Spring runs this before every handler here, so both templates find the current event's
	 * groups in the model under groups.
	 */
	@ModelAttribute("groups")
	public List<Group> getGroups(
			@SessionAttribute("currentEvent") CurrentEvent currentEvent) {
		return fieldSrvc.getGroupsToEvent(currentEvent.getId());
	}

	@GetMapping
	public String listAccreditation(@SessionAttribute("currentEvent") CurrentEvent currentEvent, Model m) {
		List<Accreditation> list = accreditationSrvc.getAccreditationsToEvent(currentEvent.getId());
		// Sorts the service's list in place, so that list must be mutable.
		list.sort(new ConfigurationComponentSort());
		m.addAttribute("accreditations", list);
		return TEMPLATE_LIST;
	}

	@GetMapping("new")
	public String newAccreditation(@SessionAttribute("currentEvent") CurrentEvent currentEvent, Model m) {
		Accreditation a = new Accreditation();
		Event e = eventSrvc.getEvent(currentEvent.getId());
		// A new accreditation starts with the event's barcode field as its first scan field when
		// the event has one; otherwise it starts with none.
		Field f = fieldSrvc.getBarcodeField(e);
		if (f != null) {
			a.addScanField(f);
		}
		m.addAttribute("accreditation", a);
		return TEMPLATE_ENTITY;
	}

	@PostMapping(value="new", params="save")
	public String createAccreditation(Accreditation a, BindingResult br, RedirectAttributes ra, @SessionAttribute("currentEvent") CurrentEvent currentEvent) {
		// Validation runs before refreshFields, but refreshFields still runs when there are
		// errors, so the re-rendered form shows complete field data next to the messages.
		accreditationVldtr.validate(a, br);
		refreshFields(a);
		if (br.hasErrors()) {
			return TEMPLATE_ENTITY;
		}
		a.setEvent(eventSrvc.getEvent(currentEvent.getId()));
		a = accreditationSrvc.saveAccreditation(a);
		ra.addFlashAttribute("alertSuccess", msg.get("accreditation.action.result.created"));
		// Redirecting after the save keeps a browser reload from creating the entry twice, and the
		// flash attribute carries the message across. For example, a saved id of 7 gives
		// redirect:./7, which resolves from /admin/ec/accreditation/new to
		// /admin/ec/accreditation/7.
		return "redirect:./" + a.getId();
	}

	@GetMapping("{id}")
	public String loadAccreditation(@PathVariable("id") int id, Model m, RedirectAttributes ra) {
		Optional<Accreditation> optA = accreditationSrvc.getAccreditation(id);
		// An unknown id leads to the list with a flash warning instead of an empty form;
		// ../accreditation resolves from /admin/ec/accreditation/5 to /admin/ec/accreditation.
		if (!optA.isPresent()) {
			ra.addFlashAttribute("alertWarning", msg.get("accreditation.action.result.not-exist"));
			return "redirect:../accreditation";
		}
		m.addAttribute("accreditation", optA.get());
		return TEMPLATE_ENTITY;
	}


	@PostMapping(value = "{id}", params = "save")
	public String saveAccreditation(Accreditation a, BindingResult br, Model m, @SessionAttribute("currentEvent") CurrentEvent currentEvent) {
		accreditationVldtr.validate(a, br);
		refreshFields(a);
		if (br.hasErrors()) {
			return TEMPLATE_ENTITY;
		}
		a.setEvent(eventSrvc.getEvent(currentEvent.getId()));
		a = accreditationSrvc.saveAccreditation(a);
		// No redirect here, so the success message goes into the model of this same response, next
		// to the accreditation returned by the save.
		m.addAttribute("alertSuccess", msg.get("accreditation.action.result.updated"));
		m.addAttribute("accreditation", a);
		return TEMPLATE_ENTITY;
	}

	@PostMapping(value = "{id}", params = "delete")
	public String deleteAccreditation(Accreditation a, RedirectAttributes ra) {
		// Only the bound id is used; the other posted values are ignored.
		accreditationSrvc.deleteAccreditation(a.getId());
		ra.addFlashAttribute("alertSuccess", msg.get("accreditation.action.result.deleted"));
		return "redirect:../accreditation";
	}

	@PostMapping(value = {"/new", "/{id}"}, params = "assumeImpactField")
	public String assumeImpactField(Accreditation a, BindingResult br, Model m, @RequestParam(value = "selectedImpactField", defaultValue = "") List<Long> fieldIds) {
		if (!br.hasErrors()) {
			a.getImpact().assumeFields(fieldSrvc.getFieldsByIds(fieldIds));
		}
		refreshFields(a);
		return TEMPLATE_ENTITY;
	}

	@PostMapping(value = {"/new", "/{id}"}, params = "removeImpactField")
	public String removeImpactField(Accreditation a, BindingResult br, Model m, @RequestParam("removeImpactField") long fieldId) {
		if (!br.hasErrors()) {
			// Drops every impact entry whose field id equals the id sent as the button's value,
			// then refreshes the entries that remain.
			a.getImpact().getFields().removeIf(imf -> imf.getId().getField().getId() == fieldId);
		}
		refreshFields(a);
		return TEMPLATE_ENTITY;
	}

	@PostMapping(value = {"/new", "/{id}"}, params = "assumeScanField")
	public String assumeScanField(Accreditation a, BindingResult br, Model m, @RequestParam(value = "selectedScanField", defaultValue = "") List<Long> fieldIds) {
		if (!br.hasErrors()) {
			// Adds the selected fields as scan fields on the in-memory accreditation only; the
			// fields are looked up by the ids from selectedScanField.
			a.assumeScanFields(fieldSrvc.getFieldsByIds(fieldIds));
		}
		refreshFields(a);
		return TEMPLATE_ENTITY;
	}

	@PostMapping(value = {"/new", "/{id}"}, params = "removeScanField")
	public String removeScanField(Accreditation a, BindingResult br, Model m, @RequestParam("removeScanField") long fieldId) {
		if (!br.hasErrors()) {
			// Removes the scan entries whose field id matches the value of the removeScanField
			// button.
			a.getScanFields().removeIf(sf -> sf.getId().getField().getId() == fieldId);
		}
		refreshFields(a);
		return TEMPLATE_ENTITY;
	}

}
