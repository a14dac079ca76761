/*
 * Serves the admin pages that list, create, edit and delete the phone configurations of the event
 * stored in the session as "currentEvent". Each POST binds a PhoneConfig from the form. The save
 * handlers run PhoneConfigValidator into the BindingResult, attach the session's event and persist
 * through PhoneConfigService. Create then redirects, and update re-renders the form. The
 * assumeField and removeField posts only change the field list of the bound object and show the
 * form again without saving, so these edits build up until save is pressed. Spring fills the
 * "phones" and "groups" model attributes before every handler runs.
 */
package de.u2d.vos.server.web.admin.phone;

import de.u2d.vos.server.business.configuration.ConfigurationComponentSort;
import de.u2d.vos.server.business.equipment.Equipment;
import de.u2d.vos.server.business.equipment.EquipmentService;
import de.u2d.vos.server.business.equipment.EquipmentSort;
import de.u2d.vos.server.business.event.EventService;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.field.Group;
import de.u2d.vos.server.business.phone.PhoneConfig;
import de.u2d.vos.server.business.phone.PhoneConfigService;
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

@VosModuleConditional(VosModule.PHONE)
@CurrentEventController
@RequestMapping("/admin/ec/phone")
public class PhoneConfigPage {
	
	/**
	 * View names for the overview table and for the shared create/edit form.
	 */
	private static final String TEMPLATE_LIST = "phone/list";
	private static final String TEMPLATE_ENTITY = "phone/entity";
	
	@Autowired
	MessageResolver msg;
	@Autowired
	FieldService fieldSrvc;
	@Autowired
	EquipmentService equipmentSrvc;
	@Autowired
	PhoneConfigService phoneConfigSrvc;
	@Autowired
	EventService eventSrvc;
	@Autowired
	PhoneConfigValidator phoneConfigVldtr;
	
	/**
	 * The service's list is sorted in place, so it must be mutable.
	 */
	@ModelAttribute("phones")
	public List<Equipment> loadAllPhones() {
		List<Equipment> phones = equipmentSrvc.getAllPhones();
		phones.sort(new EquipmentSort());
		return phones;
	}
	
	@ModelAttribute("groups")
	public List<Group> getGroups(@SessionAttribute("currentEvent") CurrentEvent currentEvent) {
		return fieldSrvc.getGroupsToEvent(currentEvent.getId());
	}
	
	@GetMapping
	public String listPhoneConfig(@SessionAttribute("currentEvent") CurrentEvent currentEvent, Model m) {
		// Sorted in place with ConfigurationComponentSort before rendering, which again needs a
		// mutable list from the service.
		List<PhoneConfig> list = phoneConfigSrvc.getPhoneConfigsToEvent(currentEvent.getId());
		list.sort(new ConfigurationComponentSort());
		m.addAttribute("phoneConfigs", list);
		return TEMPLATE_LIST;
	}
	
	@GetMapping("new")
	public String newPhoneConfig(@ModelAttribute("phoneConfig") PhoneConfig pc) {
		return TEMPLATE_ENTITY;
	}
	
	@PostMapping(value="new", params="save")
	public String createPhoneConfig(
			PhoneConfig pc, 
			BindingResult br, 
			RedirectAttributes ra,
			@SessionAttribute("currentEvent") CurrentEvent currentEvent) {
		// Validation runs first, so an invalid form comes back with the user's input and errors
		// before any event lookup or database write.
		phoneConfigVldtr.validate(pc, br);
		if(br.hasErrors()) { return TEMPLATE_ENTITY; }
		
		pc.setEvent(eventSrvc.getEvent(currentEvent.getId()));
		// The result of the save is used because its id builds the redirect: id 7 gives
		// "redirect:./7", which resolves from /admin/ec/phone/new to /admin/ec/phone/7.
		pc = phoneConfigSrvc.savePhoneConfig(pc);
		
		// A flash attribute is used because the message has to survive the redirect.
		ra.addFlashAttribute("alertSuccess", msg.get("phoneconfig.action.result.created"));
		return "redirect:./"+pc.getId();
	}
	
	@GetMapping("{id}")
	public String loadPhoneConfig(@PathVariable("id") int id, Model m, RedirectAttributes ra) {
		// For an unknown id the user gets a warning and "../phone", which resolves from
		// /admin/ec/phone/5 back to the list at /admin/ec/phone.
		Optional<PhoneConfig> optPC = phoneConfigSrvc.getPhoneConfig(id);
		if(!optPC.isPresent()) {
			ra.addFlashAttribute("alertWarning", msg.get("phoneconfig.action.result.not-exist"));
			return "redirect:../phone";
		}
		m.addAttribute("phoneConfig", optPC.get());
		return TEMPLATE_ENTITY;
	}
	
	@PostMapping(value="{id}", params="save")
	public String savePhoneConfig(
			PhoneConfig pc,
			BindingResult br, 
			Model m, 
			@SessionAttribute("currentEvent") CurrentEvent currentEvent) {
		phoneConfigVldtr.validate(pc, br);
		if(br.hasErrors()) { return TEMPLATE_ENTITY; }
		
		// The event is always taken from the session rather than from the submitted form.
		pc.setEvent(eventSrvc.getEvent(currentEvent.getId()));
		pc = phoneConfigSrvc.savePhoneConfig(pc);
		
		// There is no redirect, so the message goes into the model, and the saved instance
		// replaces the bound one for rendering.
		m.addAttribute("alertSuccess", msg.get("phoneconfig.action.result.updated"));
		m.addAttribute("phoneConfig", pc);
		return TEMPLATE_ENTITY;
	}
	
	@PostMapping(value="{id}", params="delete")
	public String deletePhoneConfig(PhoneConfig pc, RedirectAttributes ra) {
		// Deletes by the id bound from the form, with no validation and no check that the id
		// exists.
		phoneConfigSrvc.deletePhoneConfig(pc.getId());
		
		ra.addFlashAttribute("alertSuccess", msg.get("phoneconfig.action.result.deleted"));
		return "redirect:../phone";
	}
	
	/**
	 * This handler is mapped under both the new and the existing paths and is chosen by the
	 * button's parameter name. The empty default lets the request through when no field is
	 * selected.
	 */
	@PostMapping(value={"/new","/{id}"}, params="assumeField")
	public String assumeField(
			PhoneConfig pc,
			BindingResult br,
			Model m,
			@RequestParam(value="selectedField", defaultValue="") List<Long> fieldIds) {
		// Only changes the bound object when binding succeeded. Nothing is persisted here.
		if(!br.hasErrors()) {
			pc.assumeFields(fieldSrvc.getFieldsByIds(fieldIds));
		}
		return TEMPLATE_ENTITY;
	}
	
	@PostMapping(value={"/new","/{id}"}, params="removeField")
	public String removeField(
			PhoneConfig pc, 
			BindingResult br, 
			Model m, 
			@RequestParam("removeField") long fieldId) {
		if(!br.hasErrors()) {
			// Removes every field with the given id, so duplicates all go at once.
			pc.getFields().removeIf(f -> f.getId() == fieldId);
		}
		return TEMPLATE_ENTITY;
	}
	
}
