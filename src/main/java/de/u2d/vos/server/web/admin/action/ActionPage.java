/*
 * Serves the admin screens for actions of the session's current event: a sorted list, an entity
 * form, save and delete. Form buttons add or remove request and impact fields on the bound action,
 * change it only in memory and re-render the form. refreshField reloads the full Field objects
 * from their ids after binding, and again after a save. The event assigned on save always comes
 * from the session.
 */
package de.u2d.vos.server.web.admin.action;

import de.u2d.vos.server.business.action.Action;
import de.u2d.vos.server.business.action.ActionService;
import de.u2d.vos.server.business.configuration.ConfigurationComponentSort;
import de.u2d.vos.server.business.event.EventService;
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

@VosModuleConditional({VosModule.ACTIONBUTTON, VosModule.RULE})
@CurrentEventController
@RequestMapping("/admin/ec/action")
public class ActionPage {

	private static final String TEMPLATE_LIST = "action/list";
	private static final String TEMPLATE_ENTITY = "action/entity";

	@Autowired
	MessageResolver msg;
	@Autowired
	ActionService actionSrvc;
	@Autowired
	FieldService fieldSrvc;
	@Autowired
	EventService eventSrvc;
	@Autowired
	ActionValidator actionVldtr;

	// Binding leaves each request and impact entry holding only a field id, so each entry gets the
	// Field loaded by that id. Both parts may be null and are skipped then.
	private void refreshField(Action a) {
		if (a.getRequest() != null) {
			a.getRequest().getFields().forEach(nf -> nf.getId().setField(fieldSrvc.getFieldById(nf.getId().getField().getId())));
		}
		if (a.getImpact() != null) {
			a.getImpact().getFields().forEach(imf -> imf.getId().setField(fieldSrvc.getFieldById(imf.getId().getField().getId())));
		}
	}

	// Added before every handler, so both templates always have the current event's groups.
	@ModelAttribute("groups")
	public List<Group> getGroups(
			@SessionAttribute("currentEvent") CurrentEvent currentEvent) {
		return fieldSrvc.getGroupsToEvent(currentEvent.getId());
	}

	@GetMapping
	public String listAction(@SessionAttribute("currentEvent") CurrentEvent currentEvent, Model m) {
		List<Action> list = actionSrvc.getActionsToEvent(currentEvent.getId());
		// Sorts in place, so the service must return a mutable list.
		list.sort(new ConfigurationComponentSort());
		m.addAttribute("actions", list);
		return TEMPLATE_LIST;
	}

	@GetMapping("new")
	public String newAction(@ModelAttribute("action") Action a) {
		return TEMPLATE_ENTITY;
	}

	@PostMapping(value="new", params="save")
	public String createAction(Action a, BindingResult br, RedirectAttributes ra, @SessionAttribute("currentEvent") CurrentEvent currentEvent) {
		// Errors are checked only after refreshField, so a rejected form is shown again with
		// complete field data.
		actionVldtr.validate(a, br);
		refreshField(a);
		if (br.hasErrors()) {
			return TEMPLATE_ENTITY;
		}
		a.setEvent(eventSrvc.getEvent(currentEvent.getId()));
		a = actionSrvc.saveAction(a);
		ra.addFlashAttribute("alertSuccess", msg.get("action.action.result.created"));
		// For example, a new id of 12 gives redirect:./12, which reaches /admin/ec/action/12; the
		// flash message survives that redirect.
		return "redirect:./" + a.getId();
	}

	@GetMapping("{id}")
	public String loadAction(@PathVariable("id") int id, Model m, RedirectAttributes ra) {
		Optional<Action> optA = actionSrvc.getAction(id);
		// A missing action leads back to the list with a flash warning.
		if (!optA.isPresent()) {
			ra.addFlashAttribute("alertWarning", msg.get("action.action.result.not-exist"));
			return "redirect:../action";
		}
		m.addAttribute("action", optA.get());
		return TEMPLATE_ENTITY;
	}

	@PostMapping(value = "{id}", params = "save")
	public String saveAction(Action a, BindingResult br, RedirectAttributes ra, Model m, @SessionAttribute("currentEvent") CurrentEvent currentEvent) {
		actionVldtr.validate(a, br);
		refreshField(a);
		if (br.hasErrors()) {
			return TEMPLATE_ENTITY;
		}
		a.setEvent(eventSrvc.getEvent(currentEvent.getId()));
		a = actionSrvc.saveAction(a);
		// The entity returned by the save is refreshed again before it is shown.
		refreshField(a);
		m.addAttribute("alertSuccess", msg.get("action.action.result.updated"));
		m.addAttribute("action", a);
		return TEMPLATE_ENTITY;
	}

	@PostMapping(value = "{id}", params = "delete")
	public String deleteAction(Action a, BindingResult br, RedirectAttributes ra) {
		// Deletes by the bound id alone and then returns to the list with a flash message.
		actionSrvc.deleteAction(a.getId());
		ra.addFlashAttribute("alertSuccess", msg.get("action.action.result.deleted"));
		return "redirect:../action";
	}

	@PostMapping(value = {"new", "{id}"}, params = "assumeRequestField")
	public String assumeRequestField(Action a, BindingResult br, Model m, @RequestParam(value = "selectedRequestField", defaultValue = "") List<Long> fieldIds) {
		if (!br.hasErrors()) {
			a.getRequest().assumeFields(fieldSrvc.getFieldsByIds(fieldIds));
		}
		refreshField(a);
		return TEMPLATE_ENTITY;
	}

	@PostMapping(value = {"new", "{id}"}, params = "removeRequestField")
	public String removeRequestField(Action a, BindingResult br, Model m, @RequestParam("removeRequestField") long fieldId) {
		if (!br.hasErrors()) {
			// Matches each request entry through getField(), whereas impact removal goes through
			// getId().getField(); a change to either entry type has to keep both in mind.
			a.getRequest().getFields().removeIf(nf -> nf.getField().getId() == fieldId);
		}
		refreshField(a);
		return TEMPLATE_ENTITY;
	}

	@PostMapping(value = {"new", "{id}"}, params = "assumeImpactField")
	public String assumeImpactField(Action a, BindingResult br, Model m, @RequestParam(value = "selectedImpactField", defaultValue = "") List<Long> fieldIds) {
		if (!br.hasErrors()) {
			a.getImpact().assumeFields(fieldSrvc.getFieldsByIds(fieldIds));
		}
		refreshField(a);
		return TEMPLATE_ENTITY;
	}

	@PostMapping(value = {"new", "{id}"}, params = "removeImpactField")
	public String removeImpactField(Action a, BindingResult br, Model m, @RequestParam("removeImpactField") long fieldId) {
		if (!br.hasErrors()) {
			// Removes every impact entry whose field id equals the removeImpactField button value,
			// then re-renders the form.
			a.getImpact().getFields().removeIf(imf -> imf.getId().getField().getId() == fieldId);
		}
		refreshField(a);
		return TEMPLATE_ENTITY;
	}

}
