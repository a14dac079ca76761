/*
 * Serves the admin pages that list, create, edit and delete the action buttons of the event stored
 * in the session as currentEvent. Before each request, the two ModelAttribute methods put the
 * event's field groups and actions into the model. Create and update both validate, re-resolve
 * condition fields, attach the Event loaded by id and save through ActionButtonService. Extra POST
 * parameters on the same URLs edit the condition fields of the submitted object and re-render the
 * form without saving.
 */
package de.u2d.vos.server.web.admin.actionbutton;

import de.u2d.vos.server.business.action.Action;
import de.u2d.vos.server.business.action.ActionService;
import de.u2d.vos.server.business.actionbutton.ActionButton;
import de.u2d.vos.server.business.actionbutton.ActionButtonService;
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

@VosModuleConditional(VosModule.ACTIONBUTTON)
@CurrentEventController
@RequestMapping("/admin/ec/actionbutton")
public class ActionButtonPage {
	
	private static final String TEMPLATE_LIST = "actionbutton/list";
	
	private static final String TEMPLATE_ENTITY = "actionbutton/entity";

	@Autowired
    MessageResolver msg;
	@Autowired
	ActionButtonService actionButtonSrvc;
	@Autowired
	ActionService actionSrvc;
	@Autowired
	FieldService fieldSrvc;
	@Autowired
	EventService eventSrvc;
	
	@Autowired ActionButtonValidator actionButtonVldtr;
	
	/**
	 * Replaces the field of every condition entry with the one FieldService returns for that
	 * entry's field id, so the template works with looked-up fields rather than the instances
	 * built by request binding. A button without a condition is left alone.
	 */
	private void refreshField(ActionButton ab) {
		if (ab.getCondition() != null)
			ab.getCondition().getFields().forEach(
					abf -> abf.getId().setField(fieldSrvc.getFieldById(abf.getId().getField().getId())));
	}

	/**
	 * Spring runs this before every handler of the controller, so the groups are in each model,
	 * including form re-renders after errors.
	 */
	@ModelAttribute("groups")
	public List<Group> getGroups(@SessionAttribute("currentEvent") CurrentEvent currentEvent) {
		return fieldSrvc.getGroupsToEvent(currentEvent.getId());
	}
	
	@ModelAttribute("actions")
	public List<Action> getActions(@SessionAttribute("currentEvent") CurrentEvent currentEvent) {
		return actionSrvc.getActionsToEvent(currentEvent.getId());
	}
	
	@GetMapping
	public String listActionButton(@SessionAttribute("currentEvent") CurrentEvent currentEvent, Model m) {
		
		List<ActionButton> list = actionButtonSrvc.getActionButtonsToEvent(currentEvent.getId());
		// The service's list is sorted in place before display.
		list.sort(new ConfigurationComponentSort());
		m.addAttribute("actionButtons", list);
		
		return TEMPLATE_LIST;
	}
	
	/**
	 * The empty ActionButton bound from the request becomes the form's actionButton attribute.
	 */
	@GetMapping("new")
	public String newActionButton(@ModelAttribute("actionButton") ActionButton ab) {
		
		return TEMPLATE_ENTITY;
	}
	
	@PostMapping(value = "new", params = "save")
	public String createActionButton(ActionButton ab, BindingResult br, RedirectAttributes ra,
			@SessionAttribute("currentEvent") CurrentEvent currentEvent) {

		actionButtonVldtr.validate(ab, br);
		// Fields are resolved even when validation failed, so the re-rendered form still shows
		// complete condition fields.
		refreshField(ab);
		if (br.hasErrors())
			return TEMPLATE_ENTITY;
		
		// Event-Objekt aus der DB laden und zuweisen
		ab.setEvent(eventSrvc.getEvent(currentEvent.getId())); 

		// The redirect uses the id of the instance the service returns.
		ab = actionButtonSrvc.saveActionButton(ab);

		ra.addFlashAttribute("alertSuccess", msg.get("actionbutton.action.result.created"));
		// Redirect after the post, with the message as a flash attribute: from
		// .../actionbutton/new, './' + 7 resolves to .../actionbutton/7, which loadActionButton
		// serves.
		return "redirect:./" + ab.getId();
	}
	
	@GetMapping("{id}")
	public String loadActionButton(@PathVariable int id, Model m, RedirectAttributes ra) {
		Optional<ActionButton> optAb = actionButtonSrvc.getActionButton(id);
		// An unknown id sends the user back to the list with a warning instead of an empty form.
		if (!optAb.isPresent()) {
			ra.addFlashAttribute("alertWarning", msg.get("actionbutton.action.result.not-exist"));
			return "redirect:../actionbutton";
		}		
		m.addAttribute("actionButton", optAb.get());
		
		return TEMPLATE_ENTITY;
	}
	
	@PostMapping(value = "{id}", params = "save")
	public String saveActionButton(ActionButton ab, BindingResult br, RedirectAttributes ra, Model m,
			@SessionAttribute("currentEvent") CurrentEvent currentEvent) {
		
		actionButtonVldtr.validate(ab, br);
		refreshField(ab);
		if (br.hasErrors())
			return TEMPLATE_ENTITY;
		
		// Event-Objekt aus der DB laden und zuweisen
		ab.setEvent(eventSrvc.getEvent(currentEvent.getId()));
		
		ab = actionButtonSrvc.saveActionButton(ab);
		// Unlike create, an update renders the form directly, so the saved instance is refreshed
		// again and the message goes into the model rather than a flash attribute.
		refreshField(ab);
		m.addAttribute("alertSuccess", msg.get("actionbutton.action.result.updated"));
		m.addAttribute("actionButton", ab);
		
		return TEMPLATE_ENTITY;
	}
	
	@PostMapping(value = "{id}", params = "delete")
	public String deleteActionButton(ActionButton ab, BindingResult br, RedirectAttributes ra) {
		
		// Only the id bound from the form is used, and nothing is validated before deletion.
		actionButtonSrvc.deleteActionButton(ab.getId());
		
		ra.addFlashAttribute("alertSuccess", msg.get("actionbutton.action.result.deleted"));
		return "redirect:../actionbutton";
	}
	
	/**
	 * Adds the fields picked in selectedConditionField to the condition of the submitted, unsaved
	 * button; when nothing is selected, the empty default applies.
	 */
	@PostMapping(value = { "new", "{id}" }, params = "assumeConditionField")
	public String assumeConditionField(ActionButton ab, BindingResult br, 
			Model m, 
			@RequestParam(value = "selectedConditionField", defaultValue="") List<Long> fieldIds) {
		
		// Binding errors skip the change, but the form is still re-rendered with refreshed fields.
		if (!br.hasErrors()) {
			ab.getCondition().assumeFields(fieldSrvc.getFieldsByIds(fieldIds));
		}
		
		refreshField(ab);
		return TEMPLATE_ENTITY;
	}
	
	@PostMapping(value = { "new", "{id}" }, params = "removeConditionField")
	public String removeConditionField(ActionButton ab, BindingResult br, Model m, @RequestParam("removeConditionField") long fieldId) {
		if (!br.hasErrors()) {
			// Drops every condition entry whose field id equals the value sent with the
			// removeConditionField button.
			ab.getCondition().getFields().removeIf(cf -> cf.getId().getField().getId() == fieldId);
		}
		
		refreshField(ab);
		return TEMPLATE_ENTITY;
	}

}
