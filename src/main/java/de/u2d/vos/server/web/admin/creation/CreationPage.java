/*
 * Admin controller for the creations of the event kept in the session: it lists them, shows a new
 * or existing form, and saves, deletes or edits a creation's field list. Each POST binds a fresh
 * Creation from the form. Save and field-edit handlers then run refreshFields, so each field entry
 * holds the field loaded from FieldService before the form is shown again. The groups and
 * bcrConfigs attributes of the current event are added to the model for the templates. Saving sets
 * the event from EventService before persisting.
 */
package de.u2d.vos.server.web.admin.creation;

import de.u2d.vos.server.business.bcr.BCRConfig;
import de.u2d.vos.server.business.bcr.BCRConfigService;
import de.u2d.vos.server.business.configuration.ConfigurationComponentSort;
import de.u2d.vos.server.business.creation.Creation;
import de.u2d.vos.server.business.creation.CreationService;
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

@VosModuleConditional(VosModule.PARTICIPANT)
@CurrentEventController
@RequestMapping({"/admin/ec/creation"})
public class CreationPage {

    private static final String TEMPLATE_LIST = "creation/list";
    private static final String TEMPLATE_ENTITY = "creation/entity";

    @Autowired
    MessageResolver msg;

    @Autowired
    CreationService creationSrvc;

    @Autowired
    FieldService fieldSrvc;

    @Autowired
    EventService eventSrvc;

    @Autowired
    BCRConfigService bcrConfigSrvc;

    @Autowired
    CreationValidator creationVldtr;

    // Replaces the field of each creation field with the one FieldService returns for its id. The
    // entry then holds the loaded field rather than only what the form posted.
    private void refreshFields(Creation creation) {
        creation.getFields()
                .forEach(cf -> cf.getId().setField(fieldSrvc.getFieldById(cf.getId().getField().getId())));
    }

    // Depends on the currentEvent session attribute, like every handler here that reads the
    // current event id.
    @ModelAttribute("groups")
    public List<Group> getGroups(@SessionAttribute("currentEvent") CurrentEvent currentEvent) {
        return fieldSrvc.getGroupsToEvent(currentEvent.getId());
    }

    @ModelAttribute("bcrConfigs")
    public List<BCRConfig> getBcrConfigs(@SessionAttribute("currentEvent") CurrentEvent currentEvent) {
        return bcrConfigSrvc.getBCRConfigsToEvent(currentEvent.getId());
    }

    @GetMapping
    public String listCreation(@SessionAttribute("currentEvent") CurrentEvent currentEvent, Model m) {
        List<Creation> list = creationSrvc.getCreationsToEvent(currentEvent.getId());
        // Sorts in place with ConfigurationComponentSort, so the list returned by the service must
        // be modifiable.
        list.sort(new ConfigurationComponentSort());
        m.addAttribute("allCreations", list);
        return TEMPLATE_LIST;
    }

    // The empty Creation bound under "creation" is the object the entity template renders as a
    // blank form.
    @GetMapping("new")
    public String newCreation(@ModelAttribute("creation") Creation c) {
        return TEMPLATE_ENTITY;
    }

    @PostMapping(value = "new", params = "save")
    public String createCreation(Creation c, BindingResult br, RedirectAttributes ra,
                                 @SessionAttribute("currentEvent") CurrentEvent currentEvent) {
        // Validation runs before the refresh, and the refresh happens even when there are errors.
        // A rejected form is therefore re-rendered with loaded fields.
        creationVldtr.validate(c, br);
        refreshFields(c);

        if (br.hasErrors())
            return TEMPLATE_ENTITY;

        // The event comes from the session's current event id, never from posted data, and is set
        // only once validation has passed.
        c.setEvent(eventSrvc.getEvent(currentEvent.getId()));
        c = creationSrvc.saveCreation(c);
        ra.addFlashAttribute("alertSuccess", msg.get("creation.action.result.created"));
        // The redirect is relative to .../creation/new, so saved id 7 gives "redirect:./7" and
        // lands on /admin/ec/creation/7, where the flash message shows.
        return "redirect:./" + c.getId();
    }

    @GetMapping("{id}")
    public String loadCreation(@PathVariable("id") int id, Model m, RedirectAttributes ra) {
        Optional<Creation> optC = creationSrvc.getCreation(id);

        // An unknown id sends the user back to the list with a warning flash instead of rendering
        // an empty form.
        if (!optC.isPresent()) {
            ra.addFlashAttribute("alertWarning", msg.get("creation.action.result.not-exist"));
            return "redirect:../creation";
        }

        m.addAttribute("creation", optC.get());
        return TEMPLATE_ENTITY;
    }

    // Unlike creation, this stays on the entity page with no redirect, so the success message goes
    // into the model. The instance returned by the service replaces the posted one in the model.
    @PostMapping(value = "{id}", params = "save")
    public String saveCreation(Creation c, BindingResult br, Model m,
                               @SessionAttribute("currentEvent") CurrentEvent currentEvent) {
        creationVldtr.validate(c, br);
        refreshFields(c);

        if (br.hasErrors()) {
            return TEMPLATE_ENTITY;
        }

        c.setEvent(eventSrvc.getEvent(currentEvent.getId()));
        c = creationSrvc.saveCreation(c);
        m.addAttribute("alertSuccess", msg.get("creation.action.result.updated"));
        m.addAttribute("creation", c);
        return TEMPLATE_ENTITY;
    }

    // Only the bound id is used for the delete, and no validation runs before it.
    @PostMapping(value = "{id}", params = "delete")
    public String deleteCreation(Creation c, RedirectAttributes ra) {
        creationSrvc.deleteCreation(c.getId());
        ra.addFlashAttribute("alertSuccess", msg.get("creation.action.result.deleted"));
        return "redirect:../creation";
    }

    // Handles the assumeField button on both new and existing forms by passing the loaded selected
    // fields to Creation.assumeFields. Nothing is persisted; the form is only re-rendered with the
    // changed list.
    @PostMapping(value = {"/new", "/{id}"}, params = "assumeField")
    public String assumeField(Creation c, BindingResult br, Model m, @RequestParam(value = "selectedField", defaultValue = "") List<Long> fieldIds) {
        // With binding errors the list is left unchanged, but it is still refreshed and shown.
        if (!br.hasErrors()) {
            c.assumeFields(fieldSrvc.getFieldsByIds(fieldIds));
        }

        refreshFields(c);
        return TEMPLATE_ENTITY;
    }

    @PostMapping(value = {"/new", "/{id}"}, params = "removeField")
    public String removeField(Creation c, BindingResult br, Model m, @RequestParam("removeField") long fieldId) {
        if (!br.hasErrors()) {
            // Drops every entry whose field id equals the posted value, so removeField=12 removes
            // all entries that point at field 12. As with assumeField, nothing is saved here.
            c.getFields().removeIf(f -> f.getId().getField().getId() == fieldId);
        }

        refreshFields(c);

        return TEMPLATE_ENTITY;
    }
}
