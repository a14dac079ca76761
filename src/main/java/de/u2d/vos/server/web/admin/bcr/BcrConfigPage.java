/*
 * Serves the admin pages for the card-reader configurations of the session's current event: list,
 * create, edit and delete, plus adding and removing mapped fields without saving. The tools on
 * offer depend on whether a BcsComponent bean exists. Every form render goes through
 * loadCardScanFields, which puts the field names of the selected tool into the model. Saves run in
 * a fixed order: validate, re-resolve fields, attach the Event loaded by id, then save through
 * BCRConfigService.
 */
package de.u2d.vos.server.web.admin.bcr;

import de.u2d.vos.server.bcr.bcs.BcsComponent;
import de.u2d.vos.server.bcr.cardscan.CardScanScanner;
import de.u2d.vos.server.business.bcr.BCRConfig;
import de.u2d.vos.server.business.bcr.BCRConfigService;
import de.u2d.vos.server.business.configuration.ConfigurationComponentSort;
import de.u2d.vos.server.business.event.EventService;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.field.Group;
import de.u2d.vos.server.infrastructure.MessageResolver;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.admin.CurrentEvent;
import de.u2d.vos.server.web.admin.CurrentEventController;

import java.util.ArrayList;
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

@VosModuleConditional(VosModule.CARDSCAN)
@CurrentEventController
@RequestMapping("/admin/ec/bcr")
public class BcrConfigPage {
	
	private static final String TEMPLATE_LIST = "bcr/list";
	
	private static final String TEMPLATE_ENTITY = "bcr/entity";

	@Autowired 
	MessageResolver msg;
	@Autowired 
	BCRConfigService bcrConfigSrvc;
	@Autowired 
	FieldService fieldSrvc;
	@Autowired 
	EventService eventSrvc;
	@Autowired
	BcrConfigValidator bcrConfigVldtr;
	/**
	 * Optional injection: the page works without a BcsComponent bean and then offers only the
	 * card-scan tool.
	 */
	@Autowired
	Optional<BcsComponent> bcsComponent;

	/**
	 * Replaces each entry's field with the one FieldService returns for that entry's field id, so
	 * the form shows looked-up fields rather than bound ones.
	 */
	private void refreshFields(BCRConfig bcrConfig) {
		bcrConfig.getFields().forEach(f -> f.getId().setField(fieldSrvc.getFieldById(f.getId().getField().getId())));
	}

	/**
	 * Publishes cardScanFields for the template: the BcsComponent's names for the BCS tool, the
	 * static CardScanScanner names for the card-scan tool, otherwise an empty list. With no
	 * BcsComponent and tool BCS, the first test fails and the second does not match, so the list
	 * stays empty.
	 */
	private void loadCardScanFields(BCRConfig bc, Model m) {
		List<String> cardScanFields = new ArrayList<>();
		if (bcsComponent.isPresent() && BCRConfig.BCR_BCS.equals(bc.getTool())) {
			cardScanFields.addAll(bcsComponent.get().getFieldNames());
		} else if (BCRConfig.BCR_CARD_SCAN.equals(bc.getTool())) {
			cardScanFields.addAll(CardScanScanner.getFieldNames());
		}

		m.addAttribute("cardScanFields", cardScanFields);
	}

	/**
	 * Builds the tool choices before each request: with a BcsComponent the list is BCS then card
	 * scan, without one it holds only card scan.
	 */
	@ModelAttribute("bcrTools")
	public List<String> initCardScanProvider() {
		List<String> provider = new ArrayList<>();
		if (bcsComponent.isPresent())
			provider.add(BCRConfig.BCR_BCS);
		provider.add(BCRConfig.BCR_CARD_SCAN);
		return provider;
	}

	@ModelAttribute("groups")
	public List<Group> getGroups(@SessionAttribute("currentEvent") CurrentEvent currentEvent) {
		return fieldSrvc.getGroupsToEvent(currentEvent.getId());
	}

	@GetMapping
	public String listBcrConfig(@SessionAttribute("currentEvent") CurrentEvent currentEvent, Model m) {
		List<BCRConfig> list = bcrConfigSrvc.getBCRConfigsToEvent(currentEvent.getId());
		// Sorted in place with ConfigurationComponentSort before display.
		list.sort(new ConfigurationComponentSort());
		m.addAttribute("allBcrConfigs", list);

		return TEMPLATE_LIST;
	}
	
	@GetMapping("new")
	public String newBCRConfig(@ModelAttribute("bcrConfig") BCRConfig bc, Model m) {
		// New configurations preselect the BCS tool, so the initial field names come from the
		// BcsComponent when one exists.
		bc.setTool(BCRConfig.BCR_BCS);
		loadCardScanFields(bc, m);
		return TEMPLATE_ENTITY;
	}
	
	@PostMapping(value = "new", params = "save")
	public String createBCRConfig(@ModelAttribute("bcrConfig") BCRConfig bc, BindingResult br, RedirectAttributes ra,
			@SessionAttribute("currentEvent") CurrentEvent currentEvent) {
		bcrConfigVldtr.validate(bc, br);
		// Fields are re-resolved before the error check, so an invalid form still renders complete
		// fields.
		refreshFields(bc);
		if (br.hasErrors())
			return TEMPLATE_ENTITY;
		
		// Event-Objekt aus der DB laden und zuweisen
		bc.setEvent(eventSrvc.getEvent(currentEvent.getId())); 
		
		bc = bcrConfigSrvc.saveBCRConfig(bc);
		ra.addFlashAttribute("alertSuccess", msg.get("bcrconfig.action.result.created"));
		// Redirect after the post with a flash message; './' + id from .../bcr/new leads to the
		// entity URL that loadBCRConfig serves.
		return "redirect:./" + bc.getId();
	}
	
	@GetMapping("{id}")
	public String loadBCRConfig(@PathVariable("id") int id, Model m, RedirectAttributes ra) {
		Optional<BCRConfig> optBC = bcrConfigSrvc.getBCRConfig(id);
		// An unknown id redirects to the list with a warning.
		if (!optBC.isPresent()) {
			ra.addFlashAttribute("alertWarning", msg.get("bcrconfig.action.result.not-exist"));
			return "redirect:../bcr";
		}		
		m.addAttribute("bcrConfig", optBC.get());
		loadCardScanFields(optBC.get(), m);
		return TEMPLATE_ENTITY;
	}
	
	@PostMapping(value = "{id}", params = "save")
	public String saveBCRConfig(@ModelAttribute("bcrConfig") BCRConfig bc, BindingResult br, Model m,
			@SessionAttribute("currentEvent") CurrentEvent currentEvent) {		
		bcrConfigVldtr.validate(bc, br);
		refreshFields(bc);
		if (br.hasErrors())
			return TEMPLATE_ENTITY;
		
		// Event-Objekt aus der DB laden und zuweisen
		bc.setEvent(eventSrvc.getEvent(currentEvent.getId()));
				
		bc = bcrConfigSrvc.saveBCRConfig(bc);
		// An update renders directly, so the message goes into the model and the tool's field
		// names are loaded for the saved instance.
		m.addAttribute("alertSuccess", msg.get("bcrconfig.action.result.updated"));
		m.addAttribute("bcrConfig", bc);
		loadCardScanFields(bc, m);
		return TEMPLATE_ENTITY;
	}
	
	@PostMapping(value = "{id}", params = "delete")
	public String deleteBCRConfig(@ModelAttribute("bcrConfig") BCRConfig bc, RedirectAttributes ra) {
		// Deletes by the id bound from the form; the rest of the submitted object is not used.
		bcrConfigSrvc.deleteBCRConfig(bc.getId());
		ra.addFlashAttribute("alertSuccess", msg.get("bcrconfig.action.result.deleted"));
		return "redirect:../bcr";
	}

	/**
	 * Merges the fields chosen in selectedField into the unsaved configuration through
	 * assumeFields and re-renders the form with the tool's field names.
	 */
	@PostMapping(value = { "/new", "/{id}" }, params = "assumeField")
	public String assumeField(@ModelAttribute("bcrConfig") BCRConfig bc, BindingResult br, Model m,
			@RequestParam(value = "selectedField", defaultValue="") List<Long> fieldIds) {
		
		// Binding errors skip the merge, but fields are still refreshed and the form is
		// re-rendered.
		if (!br.hasErrors())
			bc.assumeFields(fieldSrvc.getFieldsByIds(fieldIds));

		refreshFields(bc);
		loadCardScanFields(bc, m);
		return TEMPLATE_ENTITY;
	}
	
	@PostMapping(value = { "/new", "/{id}" }, params = "removeField")
	public String removeField(@ModelAttribute("bcrConfig") BCRConfig bc, BindingResult br, Model m, @RequestParam("removeField") long fieldId) {
		if (!br.hasErrors())
			bc.getFields().removeIf(f -> f.getId().getField().getId() == fieldId);

		refreshFields(bc);
		// Field names are reloaded because each re-render needs cardScanFields for the current
		// tool.
		loadCardScanFields(bc, m);
		return TEMPLATE_ENTITY;
	}

}
