/*
 * Spring MVC controller for the admin pages that list, create, edit and delete mail merge
 * configurations of the event held in the currentEvent session attribute. Before each handler
 * runs, the model receives the event's field groups, all printers sorted with EquipmentSort, and
 * the event's mail merges keyed by String. POSTs to the new or id path are dispatched by the
 * request parameter present: save, delete, or the actions that add or remove mail merge
 * assignments and impact fields. Those actions change only the bound MailMergeConfig and re-render
 * the form. Before each such re-render and each save, refreshLists resolves the bound references
 * again.
 */
package de.u2d.vos.server.web.admin.mailmerge;

import de.u2d.vos.server.business.configuration.ConfigurationComponentSort;
import de.u2d.vos.server.business.equipment.Equipment;
import de.u2d.vos.server.business.equipment.EquipmentService;
import de.u2d.vos.server.business.equipment.EquipmentSort;
import de.u2d.vos.server.business.event.EventService;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.field.Group;
import de.u2d.vos.server.business.mailmerge.MailMerge;
import de.u2d.vos.server.business.mailmerge.MailMergeConfig;
import de.u2d.vos.server.business.mailmerge.MailMergeService;
import de.u2d.vos.server.infrastructure.MessageResolver;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.admin.CurrentEvent;
import de.u2d.vos.server.web.admin.CurrentEventController;

import java.util.List;
import java.util.Optional;
import java.util.TreeMap;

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

@VosModuleConditional(VosModule.MAILMERGE)
@CurrentEventController
@RequestMapping("/admin/ec/mailmerge")
public class MailMergeConfigPage {
	
	private static final String TEMPLATE_LIST = "mailmerge/list";
	private static final String TEMPLATE_ENTITY = "mailmerge/entity";
	
	@Autowired
	MessageResolver msg;
	@Autowired
	MailMergeService mailMergeSrvc;
	@Autowired
	EquipmentService equipmentSrvc;
	@Autowired
	FieldService fieldSrvc;
	@Autowired
	EventService eventSrvc;
	@Autowired
	MailMergeConfigValidator mailMergeConfigVldtr;
	
	/**
	 * Replaces each assignment's MailMerge with the one MailMergeService returns for the same id.
	 * When an impact exists, each impact field is likewise replaced with the Field loaded by id.
	 * The form and the save then use looked-up objects rather than ones built from request
	 * parameters.
	 */
	private void refreshLists(MailMergeConfig mmc) {
		
		mmc.getAssignments().forEach(mma -> mma.setMailMerge(mailMergeSrvc.getMailMerge(mma.getMailMerge().getId())));
		
		if (mmc.getImpact() != null)
			mmc.getImpact().getFields().forEach(imf -> imf.getId().setField(fieldSrvc.getFieldById(imf.getId().getField().getId())));
	}
	
	@ModelAttribute("groups")
	public List<Group> getGroups(@SessionAttribute("currentEvent") CurrentEvent currentEvent) {
		return fieldSrvc.getGroupsToEvent(currentEvent.getId());
	}
	
	@ModelAttribute("printer")
	public List<Equipment> getPrinter() {
		// Printers are not filtered by event. The returned list is sorted in place, so it must be
		// modifiable.
		List<Equipment> printer = equipmentSrvc.getAllPrinter();
		printer.sort(new EquipmentSort());
		return printer;
	}
	
	@ModelAttribute("mailMergeMap")
	public TreeMap<String, List<MailMerge>> getMailMergeMap(@SessionAttribute("currentEvent") CurrentEvent currentEvent) {
		// The view receives this map as mailMergeMap; each String key holds a list of the event's
		// mail merges.
		return mailMergeSrvc.getMailMergeMap(currentEvent.getId());
	}
	
	@GetMapping
	public String listMailMergeConfig(@SessionAttribute("currentEvent") CurrentEvent currentEvent, Model m) {
		List<MailMergeConfig> list = mailMergeSrvc.getMailMergeConfigsToEvent(currentEvent.getId());
		// Sorts the service's list in place with ConfigurationComponentSort, so that list must be
		// modifiable.
		list.sort(new ConfigurationComponentSort());
		m.addAttribute("mailMergeConfigs", list);
		
		return TEMPLATE_LIST;
	}
	
	@GetMapping("new")
	public String newMailMergeConfig(@ModelAttribute("mailMergeConfig") MailMergeConfig mmc) {
		return TEMPLATE_ENTITY;
	}
	
	@PostMapping(value = "new", params = "save")
	public String createMailMergeConfig(MailMergeConfig mmc, BindingResult br, RedirectAttributes ra, @SessionAttribute("currentEvent") CurrentEvent currentEvent) {
		// Validation runs before refreshLists, so a form with errors is re-rendered with resolved
		// lists. The bound object is already in the model as mailMergeConfig.
		mailMergeConfigVldtr.validate(mmc, br);
		refreshLists(mmc);
		if (br.hasErrors()) return TEMPLATE_ENTITY;
		
		// The event comes from the session, not from the request, so the saved configuration
		// belongs to the current event.
		mmc.setEvent(eventSrvc.getEvent(currentEvent.getId()));
		mmc = mailMergeSrvc.saveMailMergeConfig(mmc);
		ra.addFlashAttribute("alertSuccess", msg.get("mailmergeconfig.action.result.created"));
		
		// This is a relative redirect. From /admin/ec/mailmerge/new with saved id 3, it resolves
		// to /admin/ec/mailmerge/3, where loadMailMergeConfig shows it. The flash alert survives
		// the redirect.
		return "redirect:./" + mmc.getId();
	}
	
	@GetMapping("{id}")
	public String loadMailMergeConfig(@PathVariable int id, Model m, RedirectAttributes ra) {
		Optional<MailMergeConfig> optMMC = mailMergeSrvc.getMailMergeConfig(id);
		// An unknown id redirects to the list with a warning; ../mailmerge from
		// /admin/ec/mailmerge/3 resolves to /admin/ec/mailmerge.
		if (!optMMC.isPresent()) {
			ra.addFlashAttribute("alertWarning", msg.get("mailmergeconfig.action.result.not-exist"));
			return "redirect:../mailmerge";
		}
		m.addAttribute("mailMergeConfig", optMMC.get());
		
		return TEMPLATE_ENTITY;
	}
	
	@PostMapping(value = "{id}", params = "save")
	public String saveMailMergeConfig(MailMergeConfig mmc, BindingResult br, RedirectAttributes ra, Model m, @SessionAttribute("currentEvent") CurrentEvent currentEvent) {
		mailMergeConfigVldtr.validate(mmc, br);
		refreshLists(mmc);
		if (br.hasErrors()) return TEMPLATE_ENTITY;

		mmc.setEvent(eventSrvc.getEvent(currentEvent.getId()));
		mmc = mailMergeSrvc.saveMailMergeConfig(mmc);
		// The form is rendered directly, so the alert goes into the model. The saved entity then
		// replaces the bound one under mailMergeConfig.
		m.addAttribute("alertSuccess", msg.get("mailmergeconfig.action.result.updated"));
		m.addAttribute("mailMergeConfig", mmc);
		
		return TEMPLATE_ENTITY;
	}
	
	@PostMapping(value = "{id}", params = "delete")
	public String deleteMailMergeConfig(MailMergeConfig mmc, BindingResult br, RedirectAttributes ra) {
		// Only the bound id is used for the deletion.
		mailMergeSrvc.deleteMailMergeConfig(mmc.getId());
		ra.addFlashAttribute("alertSuccess", msg.get("mailmergeconfig.action.result.deleted"));
		return "redirect:../mailmerge";
	}
	
	@PostMapping(value = { "/new", "/{id}" }, params = "assumeMailMerge")
	public String assumeMailMerge(MailMergeConfig mmc, BindingResult br, @RequestParam(value = "selectedMailMerge", defaultValue = "") List<Integer> mailMergeIds) {
		// Mail merges are added only when binding produced no errors. With nothing selected, the
		// empty default yields an empty id list, and the form is re-rendered unsaved.
		if (!br.hasErrors())
			mmc.assumeMailMerges(mailMergeSrvc.getMailMergesByIds(mailMergeIds));
		refreshLists(mmc);
		return TEMPLATE_ENTITY;
	}
	
	@PostMapping(value = { "/new", "/{id}" }, params = "removeMailMerge")
	public String removeMailMerge(MailMergeConfig mmc, BindingResult br, @RequestParam("removeMailMerge") int mailMergeId) {
		if (!br.hasErrors())
			mmc.getAssignments().removeIf(mma -> mma.getMailMerge().getId() == mailMergeId);
		refreshLists(mmc);
		return TEMPLATE_ENTITY;
	}
	
	// --- Impact Config ---
	
	@PostMapping(value = { "/new", "/{id}" }, params = "assumeImpactField")
	public String assumeImpactField(MailMergeConfig mmc, BindingResult br, Model m, @RequestParam(value = "selectedImpactField", defaultValue = "") List<Long> fieldIds) {
		// Adds the selected fields to the impact's field list, only when binding produced no
		// errors.
		if (!br.hasErrors())
			mmc.getImpact().assumeFields(fieldSrvc.getFieldsByIds(fieldIds));
		refreshLists(mmc);
		return TEMPLATE_ENTITY;
	}
	
	@PostMapping(value = { "/new", "/{id}" }, params = "removeImpactField")
	public String removeImpactField(MailMergeConfig mmc, BindingResult br, Model m, @RequestParam("removeImpactField") long fieldId) {
		// Removes each impact entry with the given field id; nothing is saved until save is
		// submitted.
		if (!br.hasErrors())
			mmc.getImpact().getFields().removeIf(imf -> imf.getId().getField().getId() == fieldId);
		refreshLists(mmc);
		return TEMPLATE_ENTITY;
	}
}
