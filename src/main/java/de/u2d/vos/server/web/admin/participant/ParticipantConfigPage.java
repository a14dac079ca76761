/*
 * Serves the admin pages under /admin/ec/participant for participant configurations of the event
 * stored in the session as currentEvent. GET shows the sorted list, a blank form or a stored
 * config. POSTs to the form URL are dispatched by which submit parameter is present: save, delete,
 * assumeField or removeField. The two ModelAttribute methods run before every handler here, so
 * each rendered page gets the event's field groups and BCR configs. The save handlers validate,
 * reload field data, then either re-render on errors or attach the session event and persist.
 */
package de.u2d.vos.server.web.admin.participant;

import de.u2d.vos.server.business.bcr.BCRConfig;
import de.u2d.vos.server.business.bcr.BCRConfigService;
import de.u2d.vos.server.business.configuration.ConfigurationComponentSort;
import de.u2d.vos.server.business.event.EventService;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.field.Group;
import de.u2d.vos.server.business.participant.ParticipantConfig;
import de.u2d.vos.server.business.participant.ParticipantConfigService;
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
@RequestMapping("/admin/ec/participant")
public class ParticipantConfigPage {

    private final static String TEMPLATE_LIST = "participant/list";

    private final static String TEMPLATE_ENTITY = "participant/entity";

    @Autowired
    MessageResolver msg;

    @Autowired
    ParticipantConfigService participantConfigSrvc;

    @Autowired
    FieldService fieldSrvc;

    @Autowired
    EventService eventSrvc;

    @Autowired
    BCRConfigService bcrConfigSrvc;

    @Autowired
    ParticipantConfigValidator participantConfigVldtr;

    /**
     * Replaces each bound field with the one the field service loads by id, so a re-rendered form
     * shows full field data instead of only what the form posted.
     */
    private void refreshFields(ParticipantConfig pc) {
        pc.getFields().forEach(f -> {
            // reload the field from the field service
            f.getId().setField(fieldSrvc.getFieldById(f.getId().getField().getId()));
        });
    }

    @ModelAttribute("groups")
    public List<Group> getGroups(@SessionAttribute("currentEvent") CurrentEvent currentEvent) {
        return fieldSrvc.getGroupsToEvent(currentEvent.getId());
    }

    @ModelAttribute("bcrConfigs")
    public List<BCRConfig> getBcrConfigs(@SessionAttribute("currentEvent") CurrentEvent currentEvent) {
        return bcrConfigSrvc.getBCRConfigsToEvent(currentEvent.getId());
    }

    @GetMapping
    public String listParticipantConfig(@SessionAttribute("currentEvent") final CurrentEvent currentEvent, Model m) {
        List<ParticipantConfig> list = participantConfigSrvc.getParticipantConfigsToEvent(currentEvent.getId());
        // Sorts the list the service returned in place before it is exposed.
        list.sort(new ConfigurationComponentSort());
        m.addAttribute("allParticipantConfigs", list);
        return TEMPLATE_LIST;
    }

    @GetMapping("new")
    public String newParticipantConfig(@ModelAttribute("participantConfig") ParticipantConfig pc) {
        return TEMPLATE_ENTITY;
    }

    @PostMapping(value = "new", params = "save")
    public String createParticipantConfig(ParticipantConfig pc, BindingResult br, RedirectAttributes ra, @SessionAttribute("currentEvent") final CurrentEvent currentEvent) {

        // Fields are refreshed before the error check, so the form shown again after validation
        // errors also has loaded fields.
        participantConfigVldtr.validate(pc, br);
        refreshFields(pc);

        if (br.hasErrors()) return TEMPLATE_ENTITY;

        // The event is taken from the session, overriding whatever the form bound.
        pc.setEvent(eventSrvc.getEvent(currentEvent.getId()));
        pc = participantConfigSrvc.saveParticipantConfig(pc);
        ra.addFlashAttribute("alertSuccess", msg.get("participantconfig.action.result.created"));
        // The saved instance carries the new id; from /admin/ec/participant/new, "./12" resolves
        // to /admin/ec/participant/12.
        return "redirect:./" + pc.getId();
    }

    @GetMapping("{id}")
    public String loadParticipantConfig(@PathVariable("id") int id, Model m, RedirectAttributes ra) {
        Optional<ParticipantConfig> optPc = participantConfigSrvc.getParticipantConfig(id);
        if (!optPc.isPresent()) {
            ra.addFlashAttribute("alertWarning", msg.get("participantconfig.action.result.not-exist"));
            // Relative to /admin/ec/participant/7, this resolves to the list page
            // /admin/ec/participant.
            return "redirect:../participant";
        }
        m.addAttribute("participantConfig", optPc.get());
        return TEMPLATE_ENTITY;
    }

    @PostMapping(value = "{id}", params = "save")
    public String saveParticipantConfig(ParticipantConfig pc, BindingResult br, Model m, @SessionAttribute("currentEvent") final CurrentEvent currentEvent) {

        participantConfigVldtr.validate(pc, br);
        refreshFields(pc);

        if (br.hasErrors()) return TEMPLATE_ENTITY;

        pc.setEvent(eventSrvc.getEvent(currentEvent.getId()));
        pc = participantConfigSrvc.saveParticipantConfig(pc);
        // The page is rendered directly rather than redirected, so the success message goes into
        // the Model instead of flash attributes.
        m.addAttribute("alertSuccess", msg.get("participantconfig.action.result.updated"));
        m.addAttribute("participantConfig", pc);
        return TEMPLATE_ENTITY;
    }

    @PostMapping(value = "{id}", params = "delete")
    public String deleteParticipantConfig(ParticipantConfig pc, RedirectAttributes ra) {
        // Only the bound id is used; the form is neither validated nor reloaded.
        participantConfigSrvc.deleteParticipantConfig(pc.getId());
        ra.addFlashAttribute("alertSuccess", msg.get("participantconfig.action.result.deleted"));
        return "redirect:../participant";
    }

    /**
     * Handles both new and existing forms; nothing is saved, and the edited config is only
     * re-rendered.
     */
    @PostMapping(value = {"/new", "/{id}"}, params = "assumeField")
    public String assumeField(ParticipantConfig pc, BindingResult br, Model m, @RequestParam(value = "selectedField", defaultValue = "") List<Long> fieldIds) {
        // The defaultValue makes selectedField optional. Field ids are added only when binding
        // produced no errors, but fields are refreshed either way.
        if (!br.hasErrors()) {
            pc.assumeFields(fieldSrvc.getFieldsByIds(fieldIds));
        }
        refreshFields(pc);
        return TEMPLATE_ENTITY;
    }

    @PostMapping(value = {"/new", "/{id}"}, params = "removeField")
    public String removeField(ParticipantConfig pc, BindingResult br, Model m, @RequestParam("removeField") long fieldId) {
        if (!br.hasErrors()) {
            // Drops every field whose underlying field id equals the posted removeField value; as
            // with assumeField, the change exists only in the re-rendered form until it is saved.
            pc.getFields().removeIf(f -> f.getId().getField().getId() == fieldId);
        }
        refreshFields(pc);
        return TEMPLATE_ENTITY;
    }
}
