/*
 * Serves the admin pages that list, create, edit and delete the quick searches of the session's
 * current event. Forms bind a QuickSearch. Save handlers validate it, attach the session's event
 * and persist through QuickSearchService. Before any form is rendered again, refreshFields reloads
 * each referenced field through FieldService. The assumeField and removeField posts only edit the
 * bound object and never save.
 */
package de.u2d.vos.server.web.admin.quicksearch;

import de.u2d.vos.server.business.configuration.ConfigurationComponentSort;
import de.u2d.vos.server.business.event.EventService;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.field.Group;
import de.u2d.vos.server.business.quicksearch.QuickSearch;
import de.u2d.vos.server.business.quicksearch.QuickSearchService;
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

@VosModuleConditional(VosModule.SEARCH)
@CurrentEventController
@RequestMapping("/admin/ec/quicksearch")
public class QuickSearchPage {
	
	private static final String TEMPLATE_LIST = "quicksearch/list";
	private static final String TEMPLATE_ENTITY = "quicksearch/entity";
	
	@Autowired
	MessageResolver msg;
	@Autowired
	QuickSearchService quickSearchSrvc;
	@Autowired
	FieldService fieldSrvc;
	@Autowired
	EventService eventSrvc;
	@Autowired
	QuickSearchValidator quickSearchVldtr;
	
	
	/**
	 * For each quick-search field, it loads the field by the id found in the composite id and puts
	 * the loaded field back. The rest of the field's data therefore comes from the service and not
	 * from the request.
	 */
	private void refreshFields(QuickSearch qs) {
		qs.getFields().forEach(qf -> qf.getId().setField(fieldSrvc.getFieldById(qf.getId().getField().getId())));
	}
	
	/**
	 * Groups of the current event, added to the model for every handler.
	 */
	@ModelAttribute("groups")
	public List<Group> getGroups(@SessionAttribute("currentEvent") CurrentEvent currentEvent) {
		return fieldSrvc.getGroupsToEvent(currentEvent.getId()); 
	}
	
	@GetMapping
	public String listQuickSearch(@SessionAttribute("currentEvent") CurrentEvent currentEvent, Model m) {
		List<QuickSearch> list = quickSearchSrvc.getQuickSearchesToEvent(currentEvent.getId());
		// Sorted in place, so the service must return a mutable list.
		list.sort(new ConfigurationComponentSort());
		m.addAttribute("quickSearches", list);
		return TEMPLATE_LIST;
	}

	@GetMapping("new")
	public String newQuickSearch(@ModelAttribute("quickSearch") QuickSearch qs) {
		return TEMPLATE_ENTITY;
	}

	@PostMapping(value="new", params="save")
	public String createSearch(
			QuickSearch qs,
			BindingResult br,
			RedirectAttributes ra, 
			@SessionAttribute("currentEvent") CurrentEvent currentEvent) {
		quickSearchVldtr.validate(qs, br);
		// Fields are refreshed before the error check, so an invalid form is also shown with fully
		// loaded fields.
		refreshFields(qs);
		if (br.hasErrors() ) { return TEMPLATE_ENTITY; }
		
		qs.setEvent(eventSrvc.getEvent(currentEvent.getId()));
		// The saved instance's id builds the redirect: id 12 resolves "./12" from
		// /admin/ec/quicksearch/new to /admin/ec/quicksearch/12.
		qs = quickSearchSrvc.saveSearch(qs);
		
		ra.addFlashAttribute("alertSuccess", msg.get("quicksearch.action.result.created"));
		return "redirect:./"+qs.getId();
	}

	@GetMapping("{id}")
	public String loadQuickSearch(@PathVariable("id") int id, Model m, RedirectAttributes ra) {
		Optional<QuickSearch> optQS = quickSearchSrvc.getQuickSearch(id);
		if(optQS.isPresent()) {
			m.addAttribute("quickSearch", optQS.get());
			return TEMPLATE_ENTITY;
		} else {
			// For an unknown id the user gets a warning flash and is sent back to the list via
			// "../quicksearch".
			ra.addFlashAttribute("alertWarning", msg.get("quicksearch.action.result.not-exist"));
			return "redirect:../quicksearch";
		}
	}
	
	@PostMapping(value="{id}", params="save")
	public String saveQuickSearch(
			QuickSearch qs, 
			BindingResult br,
			Model m,
			@SessionAttribute("currentEvent") CurrentEvent currentEvent) {
		quickSearchVldtr.validate(qs, br);
		// Same order as on create: validate, refresh, then stop on errors without saving.
		refreshFields(qs);
		if (br.hasErrors() ) { return TEMPLATE_ENTITY; }
		
		qs.setEvent(eventSrvc.getEvent(currentEvent.getId()));
		qs = quickSearchSrvc.saveSearch(qs);
		
		// The form is re-rendered without a redirect, so the message goes into the model.
		m.addAttribute("alertSuccess", msg.get("quicksearch.action.result.updated"));
		m.addAttribute("quickSearch", qs);
		return TEMPLATE_ENTITY;
	}

	@PostMapping(value="{id}", params="delete")
	public String deleteQuickSearch(QuickSearch qs, RedirectAttributes ra) {
		// Deletes by the id bound from the form, without validation.
		quickSearchSrvc.deleteSearch(qs.getId());
		
		ra.addFlashAttribute("alertSuccess", msg.get("quicksearch.action.result.deleted"));
		return "redirect:../quicksearch";
	}
	
	
	/**
	 * The empty default for selectedField lets the request through when nothing is selected. The
	 * fields are only added when binding succeeded.
	 */
	@PostMapping(value={"/new","/{id}"}, params="assumeField")
	public String assumeField(
			QuickSearch qs, 
			BindingResult br,
			Model m,
			@RequestParam(value="selectedField", defaultValue="") List<Long> fieldIds) {
		if(!br.hasErrors()) {
			qs.assumeFields(fieldSrvc.getFieldsByIds(fieldIds));
		}
	// The refresh runs whether or not binding failed, so the re-rendered form always shows loaded
	// fields.
	refreshFields(qs);
		return TEMPLATE_ENTITY;
	}
	
	@PostMapping(value={"/new","/{id}"}, params="removeField")
	public String removeField(
			QuickSearch qs, 
			BindingResult br, 
			Model m, 
			@RequestParam("removeField") long fieldId) { 
		if(!br.hasErrors()) {
			// Matches the id of the field held in each composite id and removes every match.
			// Nothing is saved until the user presses save.
			qs.getFields().removeIf(f -> f.getId().getField().getId() == fieldId);
		}
		refreshFields(qs);
		return TEMPLATE_ENTITY;
	}
	
}
