/*
 * Spring MVC controller for the admin pages that list, create, edit and delete lead management
 * configurations of the event held in the currentEvent session attribute. Before each handler
 * runs, the model receives the event's field groups and BCR configs. POSTs to the new or id path
 * are dispatched by which request parameter is present: save, delete, assumeField, removeField,
 * assumeImpactField or removeImpactField. The field actions change only the bound LeadManagement
 * and re-render the entity form without saving. Before every re-render and every save,
 * refreshFields resolves the bound field references again through FieldService.
 */
package de.u2d.vos.server.web.admin.leadmanagement;

import de.u2d.vos.server.business.bcr.BCRConfig;
import de.u2d.vos.server.business.bcr.BCRConfigService;
import de.u2d.vos.server.business.configuration.ConfigurationComponentSort;
import de.u2d.vos.server.business.event.EventService;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.field.Group;
import de.u2d.vos.server.business.leadmanagement.LeadManagement;
import de.u2d.vos.server.business.leadmanagement.LeadManagementService;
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

@VosModuleConditional(VosModule.LEADMANAGEMENT)
@CurrentEventController
@RequestMapping("/admin/ec/leadmanagement")
public class LeadManagementPage {
	
	/**
	 * View names: the list template shows the overview, and the entity template is the create and
	 * edit form.
	 */
	private static final String TEMPLATE_LIST = "leadmanagement/list";
	private static final String TEMPLATE_ENTITY = "leadmanagement/entity";
	
	@Autowired
	MessageResolver msg;
	@Autowired
	LeadManagementService leadManagementSrvc;
	@Autowired
	FieldService fieldSrvc;
	@Autowired
	EventService eventSrvc;
	@Autowired
	BCRConfigService bcrConfigSrvc;
	@Autowired
	LeadManagementValidator leadManagementVldtr;
	
	/**
	 * Replaces every bound field reference with the Field that FieldService returns for the same
	 * id. This covers the field list and, when an impact exists, the impact's field list. The form
	 * and the save then use looked-up fields rather than objects built from request parameters.
	 */
	private void refreshFields(LeadManagement lm) {
		lm.getFields().forEach(lf -> lf.getId().setField(fieldSrvc.getFieldById(lf.getId().getField().getId())));
		// Impact is optional at this point, so a null impact is skipped.
		if (lm.getImpact() != null)
			lm.getImpact().getFields().forEach(imf -> imf.getId().setField(fieldSrvc.getFieldById(imf.getId().getField().getId())));
	}
	
	/**
	 * Spring runs this before each handler of this controller, putting the current event's field
	 * groups into the model as groups.
	 */
	@ModelAttribute("groups")
	public List<Group> getGroups(@SessionAttribute("currentEvent") CurrentEvent currentEvent) {
		return fieldSrvc.getGroupsToEvent(currentEvent.getId());
	}
	
	/**
	 * Adds the current event's BCR configs to every model, under bcrConfigs.
	 */
	@ModelAttribute("bcrConfigs")
	public List<BCRConfig> getBcrConfigs(@SessionAttribute("currentEvent") CurrentEvent currentEvent) {
		return bcrConfigSrvc.getBCRConfigsToEvent(currentEvent.getId());
	}
	
	@GetMapping
	public String listLeadManagement(@SessionAttribute("currentEvent") CurrentEvent currentEvent, Model m) {
		List<LeadManagement> list = leadManagementSrvc.getLeadManagementsToEvent(currentEvent.getId());
		// Sorts the service's list in place with ConfigurationComponentSort, so that list must be
		// modifiable.
		list.sort(new ConfigurationComponentSort());
		m.addAttribute("leadManagements", list);
		
		return TEMPLATE_LIST;
	}
	
	/**
	 * Spring creates a LeadManagement, binds any query parameters onto it and exposes it to the
	 * form as leadManagement.
	 */
	@GetMapping("new")
	public String newLeadManagement(@ModelAttribute("leadManagement") LeadManagement lm) {
		return TEMPLATE_ENTITY;
	}
	
	@PostMapping(value = "new", params = "save")
	public String createLeadManagement(LeadManagement lm, BindingResult br, RedirectAttributes ra, @SessionAttribute("currentEvent") CurrentEvent currentEvent) {
		// Validation runs before refreshFields, so a form with errors is re-rendered with resolved
		// fields. The unannotated parameter is already in the model as leadManagement, which is
		// what the entity view gets back.
		leadManagementVldtr.validate(lm, br);
		refreshFields(lm);
		if (br.hasErrors()) return TEMPLATE_ENTITY;
		
		// The event comes from the session, not from the request, so the saved configuration
		// belongs to the current event.
		lm.setEvent(eventSrvc.getEvent(currentEvent.getId()));
		lm = leadManagementSrvc.saveLeadManagement(lm);
		ra.addFlashAttribute("alertSuccess", msg.get("leadmanagement.action.result.created"));
		
		// This is a relative redirect. From /admin/ec/leadmanagement/new with saved id 7, it
		// resolves to /admin/ec/leadmanagement/7, which loadLeadManagement serves. The flash alert
		// survives that redirect.
		return "redirect:./" + lm.getId();
	}
	
	@GetMapping("{id}")
	public String loadLeadManagement(@PathVariable("id") int id, Model m, RedirectAttributes ra) {
		Optional<LeadManagement> optLM = leadManagementSrvc.getLeadManagement(id);
		// An unknown id sends the user back to the list with a warning; ../leadmanagement from
		// /admin/ec/leadmanagement/7 resolves to /admin/ec/leadmanagement.
		if (!optLM.isPresent()) {
			ra.addFlashAttribute("alertWarning", msg.get("leadmanagement.action.result.not-exist"));
			return "redirect:../leadmanagement";
		}
		m.addAttribute("leadManagement", optLM.get());
		
		return TEMPLATE_ENTITY;
	}
	
	@PostMapping(value = "{id}", params = "save")
	public String saveLeadManagement(LeadManagement lm, BindingResult br, Model m, @SessionAttribute("currentEvent") CurrentEvent currentEvent) {
		leadManagementVldtr.validate(lm, br);
		refreshFields(lm);
		if (br.hasErrors()) return TEMPLATE_ENTITY;
		
		lm.setEvent(eventSrvc.getEvent(currentEvent.getId()));
		// The entity returned by the service replaces the bound one in the model. The form is
		// rendered directly without a redirect, so the success alert goes into the model rather
		// than into flash attributes.
		lm = leadManagementSrvc.saveLeadManagement(lm);
		m.addAttribute("alertSuccess", msg.get("leadmanagement.action.result.updated"));
		m.addAttribute("leadManagement", lm);
		
		return TEMPLATE_ENTITY;
	}
	
	@PostMapping(value = "{id}", params = "delete")
	public String deleteLeadManagement(LeadManagement lm, RedirectAttributes ra) {
		// Only the bound id is used; the rest of the submitted form is ignored.
		leadManagementSrvc.deleteLeadManagement(lm.getId());
		ra.addFlashAttribute("alertSuccess", msg.get("leadmanagement.action.result.deleted"));
		return "redirect:../leadmanagement";
	}
	
	@PostMapping(value = { "/new", "/{id}" }, params = "assumeField")
	public String assumeLeadManagementField(LeadManagement lm, BindingResult br, Model m, @RequestParam(value = "selectedField", defaultValue = "") List<Long> fieldIds) {
		// Fields are added only when binding produced no errors; either way the fields are
		// resolved and the unsaved form is shown again. With nothing selected, the empty default
		// yields an empty id list.
		if (!br.hasErrors())
			lm.assumeFields(fieldSrvc.getFieldsByIds(fieldIds));
		refreshFields(lm);
		return TEMPLATE_ENTITY;
	}
	
	@PostMapping(value = { "/new", "/{id}" }, params = "removeField")
	public String removeLeadManagementField(LeadManagement lm, BindingResult br, Model m, @RequestParam("removeField") long fieldId) {
		// Removes every entry whose field id equals the value of the removeField parameter.
		if (!br.hasErrors())
			lm.getFields().removeIf(lf -> lf.getId().getField().getId() == fieldId);
		refreshFields(lm);
		return TEMPLATE_ENTITY;
	}
	
	// --- Impact Config ---
	
	@PostMapping(value = { "/new", "/{id}" }, params = "assumeImpactField")
	public String assumeImpactField(LeadManagement lm, BindingResult br, Model m, @RequestParam(value = "selectedImpactField", defaultValue = "") List<Long> fieldIds) {
		// Works like assumeField, but the selected fields go into the impact's field list.
		if (!br.hasErrors())
			lm.getImpact().assumeFields(fieldSrvc.getFieldsByIds(fieldIds));
		refreshFields(lm);
		return TEMPLATE_ENTITY;
	}
	
	@PostMapping(value = { "/new", "/{id}" }, params = "removeImpactField")
	public String removeImpactField(LeadManagement lm, BindingResult br, Model m, @RequestParam("removeImpactField") long fieldId) {
		// Removes each impact entry with the given field id; nothing is saved until save is
		// submitted.
		if (!br.hasErrors())
			lm.getImpact().getFields().removeIf(imf -> imf.getId().getField().getId() == fieldId);
		refreshFields(lm);
		return TEMPLATE_ENTITY;
	}
}
