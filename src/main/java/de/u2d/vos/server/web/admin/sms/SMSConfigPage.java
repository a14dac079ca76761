/*
 * Serves the admin pages for SMS configurations of the event held in the session as currentEvent:
 * list, create with a preset reference, edit and delete. Form posts bind an SMSConfig as
 * smsConfig. The buttons that add or remove plain fields and impact fields post to the same URLs
 * and only re-render the form, so those changes are stored only by the next save. Saving
 * validates, reloads impact field references, sets the event and stores through SMSConfigService.
 */
package de.u2d.vos.server.web.admin.sms;

import de.u2d.vos.server.business.configuration.ConfigurationComponentSort;
import de.u2d.vos.server.business.event.EventService;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.field.Group;
import de.u2d.vos.server.business.sms.SMSConfig;
import de.u2d.vos.server.business.sms.SMSConfigService;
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

@VosModuleConditional(VosModule.SMS)
@CurrentEventController
@RequestMapping("/admin/ec/sms")
public class SMSConfigPage {

	private static final String TEMPLATE_LIST   = "sms/list";
	private static final String TEMPLATE_ENTITY = "sms/entity";

	@Autowired
	MessageResolver         msg;

	@Autowired
	FieldService            fieldSrvc;

	@Autowired
	SMSConfigService        smsConfigSrvc;

	@Autowired
	EventService            eventSrvc;

	@Autowired
	SMSConfigValidator      smsConfigVldtr;

	/**
	 * Looks up each impact field entry again by its field id, so a re-rendered form shows stored
	 * fields rather than references rebuilt by binding; the config's plain fields are not reloaded
	 * here.
	 */
	private void refreshFields(SMSConfig smsConfig) {
		smsConfig.getImpact().getFields().forEach(imf -> {
			imf.getId().setField(fieldSrvc.getFieldById(imf.getId().getField().getId()));
		});
	}

	/**
	 * Runs before each handler, putting the current event's groups into the model for both
	 * templates.
	 */
	@ModelAttribute("groups")
	public List<Group> getGroups(@SessionAttribute("currentEvent") CurrentEvent currentEvent){
		return fieldSrvc.getGroupsToEvent(currentEvent.getId());
	}

	@GetMapping
	public String listSMSConfig(@SessionAttribute("currentEvent") CurrentEvent currentEvent, Model m){
		List<SMSConfig> list = smsConfigSrvc.getSMSConfigsToEvent(currentEvent.getId());
		list.sort(new ConfigurationComponentSort());
		m.addAttribute("smsConfigs", list);
		return TEMPLATE_LIST;
	}

	@GetMapping("new")
	public String newSMSConfig(@SessionAttribute("currentEvent") CurrentEvent currentEvent, Model m){
		// The preset reference numbers the new config after the current count, e.g. ventari id 12
		// with three existing configs gives vos_event_12_#4; it is only a preset value in the
		// form.
		int cnt = smsConfigSrvc.getSMSConfigsToEvent(currentEvent.getId()).size();
		String defaultReference = "vos_event_" + currentEvent.getVentariId() + "_#" + (cnt + 1);
		SMSConfig sc = new SMSConfig();
		sc.setReference(defaultReference);
		m.addAttribute("smsConfig", sc);
		return TEMPLATE_ENTITY;
	}

	@PostMapping(value = "new", params = "save")
	public String createSMSConfig(@ModelAttribute("smsConfig") SMSConfig sc, BindingResult br, RedirectAttributes ra, @SessionAttribute("currentEvent") CurrentEvent currentEvent){
		smsConfigVldtr.validate(sc, br);
		refreshFields(sc);
		if(br.hasErrors()){
			return TEMPLATE_ENTITY;
		}
		sc.setEvent(eventSrvc.getEvent(currentEvent.getId()));
		sc = smsConfigSrvc.saveSMSConfig(sc);
		ra.addFlashAttribute("alertSuccess", msg.get("smsconfig.action.result.created"));
		// Relative redirect from .../sms/new to the saved id, e.g. .../sms/5; the success alert
		// travels as a flash attribute.
		return "redirect:./" + sc.getId();
	}

	@GetMapping("{id}")
	public String loadSMSConfig(@PathVariable("id") int id, Model m, RedirectAttributes ra){
		Optional<SMSConfig> optSC = smsConfigSrvc.getSMSConfig(id);
		if(!optSC.isPresent()){
			ra.addFlashAttribute("alertWarning", msg.get("smsconfig.action.result.not-exist"));
			// An unknown id returns to the list with a warning instead of an empty form.
			return "redirect:../sms";
		} else {
			m.addAttribute("smsConfig", optSC.get());
			return TEMPLATE_ENTITY;
		}
	}

	@PostMapping(value = "{id}", params = "save")
	public String saveSMSConfig(@ModelAttribute("smsConfig") SMSConfig sc, BindingResult br, Model m, @SessionAttribute("currentEvent") CurrentEvent currentEvent){
		smsConfigVldtr.validate(sc, br);
		refreshFields(sc);
		if(br.hasErrors()){
			return TEMPLATE_ENTITY;
		}
		sc.setEvent(eventSrvc.getEvent(currentEvent.getId()));
		sc = smsConfigSrvc.saveSMSConfig(sc);
		// Updating stays on the page, so the alert goes straight into the model and the saved
		// config replaces the bound one.
		m.addAttribute("alertSuccess", msg.get("smsconfig.action.result.updated"));
		m.addAttribute("smsConfig", sc);
		return TEMPLATE_ENTITY;
	}

	@PostMapping(value = "{id}", params = "delete")
	public String deleteSMSConfig(@ModelAttribute("smsConfig") SMSConfig sc, RedirectAttributes ra){
		smsConfigSrvc.deleteSMSConfig(sc.getId());
		ra.addFlashAttribute("alertSuccess", msg.get("smsconfig.action.result.deleted"));
		return "redirect:../sms";
	}

	@PostMapping(value = {"/new", "/{id}"}, params = "assumeField")
	public String assumeField(@ModelAttribute("smsConfig") SMSConfig sc, BindingResult br, Model m, @RequestParam(value = "selectedField", defaultValue = "") List<Long> fieldIds){
		// No validator runs here, so br reports binding errors only; selected fields are added
		// only when binding worked, and the form is re-rendered unsaved either way.
		if(!br.hasErrors()){
			sc.assumeFields(fieldSrvc.getFieldsByIds(fieldIds));
		}
		refreshFields(sc);
		return TEMPLATE_ENTITY;
	}

	@PostMapping(value = {"/new", "/{id}"}, params = "removeField")
	public String removeField(@ModelAttribute("smsConfig") SMSConfig sc, BindingResult br, Model m, @RequestParam("removeField") long fieldId){
		if(!br.hasErrors()){
			// Compares the entry's own id with the posted value, whereas removeImpactField
			// compares the id of the referenced field.
			sc.getFields().removeIf(f -> f.getId() == fieldId);
		}
		refreshFields(sc);
		return TEMPLATE_ENTITY;
	}

	@PostMapping(value = {"/new", "/{id}"}, params = "assumeImpactField")
	public String assumeImpactField(@ModelAttribute("smsConfig") SMSConfig sc, BindingResult br, @RequestParam(value = "selectedImpactField", defaultValue = "") List<Long> fieldIds){
		if(!br.hasErrors()){
			// Same flow as assumeField, but the chosen fields go to the impact instead of the
			// config itself.
			sc.getImpact().assumeFields(fieldSrvc.getFieldsByIds(fieldIds));

		}
		refreshFields(sc);
		return TEMPLATE_ENTITY;
	}

	@PostMapping(value = {"/new", "/{id}"}, params = "removeImpactField")
	public String removeImpactField(@ModelAttribute("smsConfig") SMSConfig sc, BindingResult br, @RequestParam("removeImpactField") long fieldId){
		if(!br.hasErrors()){
			// Drops impact entries whose referenced field id equals the posted value.
			sc.getImpact().getFields().removeIf(imf -> imf.getId().getField().getId() == fieldId);
		}
		refreshFields(sc);
		return TEMPLATE_ENTITY;
	}

}
