/*
 * Spring MVC controller for creating, editing, deleting and importing events under /admin/e/event,
 * and for switching the user's current event. Create, save and read requests bind an EventForm,
 * check it and persist it through EventService. They then either redirect with a flash alert or
 * re-render the entity template. Because of @SessionAttributes, any model entry named currentEvent
 * is kept in the session, which is how the save, choose and change handlers refresh the current
 * event.
 */
package de.u2d.vos.server.web.admin.event;

import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.event.EventService;
import de.u2d.vos.server.business.event.VentariEventReader;
import de.u2d.vos.server.business.event.VentariEventReaderResult;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.mailmerge.MailMergeService;
import de.u2d.vos.server.business.system.SystemService;
import de.u2d.vos.server.business.system.VentariSystem;
import de.u2d.vos.server.business.theme.Theme;
import de.u2d.vos.server.business.theme.ThemeService;
import de.u2d.vos.server.business.user.VosUserService;
import de.u2d.vos.server.infrastructure.MessageResolver;
import de.u2d.vos.server.web.admin.CurrentEvent;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.SessionAttribute;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller 
@RequestMapping("/admin/e/event")
@SessionAttributes("currentEvent")
public class EventPage {
    private static final String TEMPLATE_LIST = "event/list";
    private static final String TEMPLATE_ENTITY = "event/entity";  
    
    @Autowired
    MessageResolver msg;
    
    @Autowired
    VentariEventReader ventariEventReader;
    
    @Autowired
    FieldService fieldSrvc;
    
    @Autowired
    EventService eventSrvc;
    
    @Autowired
    SystemService systemSrvc;
    
    @Autowired
    ThemeService themeSrvc;
    
    @Autowired
    MailMergeService mailMergeSrvc;
    
    @Autowired
    VosUserService vosUserSrvc;
    
    @Autowired
    EventFormValidator eventVldtr;

    
    
    /**
     * Adds the event's field groups so the entity page can list them; only loadEvent calls it.
     */
    private void loadGroups(Event e, Model m) { 
        m.addAttribute("groups", fieldSrvc.getGroupsToEvent(e));
    }
    private void loadMailMerge(Event e, Model m) { 
        m.addAttribute("mailMerge", mailMergeSrvc.getMailMergeMap(e.getId())); 
    } 
    /**
     * This method and loadAllThemes run before each handler here. That way the entity template has
     * its select options even when a failed validation returns it directly.
     */
    @ModelAttribute("allSystems")
    public List<VentariSystem> loadAllSystems() { 
        return systemSrvc.getAllSystems();
    }
    @ModelAttribute("allThemes")
    public List<Theme> loadAllThemes() { 
        return themeSrvc.getAllThemes();
    } 
    
    @GetMapping
    public String listEvent(Model m) {
        m.addAttribute("allEvents", eventSrvc.getAllEventMap());
        return TEMPLATE_LIST;
    }
    
    @GetMapping("new")
    public String newEvent(@ModelAttribute("eventForm") EventForm ef) {
        // A new event starts with the default theme preselected; every other property keeps
        // Event's defaults.
        Event ev = new Event();
        ev.setTheme(themeSrvc.getDefaultTheme());
        ef.setEvent(ev);
        return TEMPLATE_ENTITY;
    } 
    @PostMapping(value="new", params="save")
    public String createEvent(EventForm ef, BindingResult br, RedirectAttributes ra) {
        // On errors nothing is saved, and the bound form is rendered again with its messages.
        eventVldtr.validate(ef, br);
        if (br.hasErrors()) return TEMPLATE_ENTITY;
        
        Event e = eventSrvc.saveEvent(ef.getEvent());
        ra.addFlashAttribute("alertSuccess", msg.get("event.action.result.created"));
        // Relative to /admin/e/event/new this resolves to /admin/e/event/{id}, and the flash alert
        // survives the redirect.
        return "redirect:./" + e.getId();
    }
    
    @GetMapping("{id}")
    public String loadEvent(@PathVariable("id") int eventId, 
                        EventForm ef, Model m, RedirectAttributes ra) { 
        Event e = eventSrvc.getEvent(eventId);
        // For an unknown id, ../event resolves from /admin/e/event/{id} back to the list page,
        // which shows the flash warning.
        if (e == null) {
            ra.addFlashAttribute("alertWarning", msg.get("event.action.result.not-exist"));
            return "redirect:../event";
        }
        loadGroups(e, m);
        loadMailMerge(e, m);
        ef.setEvent(e);
        return TEMPLATE_ENTITY;
    } 
    @PostMapping(value="{id}", params="save")
    public String saveEvent(EventForm ef, BindingResult br,  
                Model m, RedirectAttributes ra, @SessionAttribute(value="currentEvent", required=false) CurrentEvent currentEvent) {
        eventVldtr.validate(ef, br);
        if (br.hasErrors()) return TEMPLATE_ENTITY;
        
        Event e = eventSrvc.saveEvent(ef.getEvent());
        // This is a plain model attribute, not a flash one, because this handler renders the page
        // itself through loadEvent instead of redirecting.
        m.addAttribute("alertSuccess", msg.get("event.action.result.updated"));
        // The session's CurrentEvent is replaced only when the saved event is the current one, so
        // the session copy reflects the saved data. Saving any other event leaves the session
        // untouched.
        if (currentEvent != null && currentEvent.getId() == e.getId()) m.addAttribute("currentEvent", new CurrentEvent(e));
        // Reloads the event from the service and adds its groups and mail merge data, so the page
        // shows the stored state rather than the raw submission.
        return loadEvent(e.getId(), ef, m, ra);
    }  
    
    @PostMapping(value="{id}", params="delete")
    public String deleteEvent(EventForm ef, BindingResult br, RedirectAttributes ra) {
        // Deletes whatever event the submitted form bound; no validation runs first.
        eventSrvc.deleteEvent(ef.getEvent());
        ra.addFlashAttribute("alertSuccess", msg.get("event.action.result.deleted"));
        return "redirect:../event";
    }
    
    /**
     * Shared by the new and edit pages. The form is checked only for what the read needs, a system
     * and a positive ventariId, and not for a name.
     */
    @PostMapping(value={"new", "{id}"}, params="read")
    public String readVentari(EventForm ef, BindingResult br, Model m, RedirectAttributes ra) {
        if (ef.getEvent().getSystem() == null) {
            br.rejectValue("event.system", "event.error.system.empty");
        }
        if (ef.getEvent().getVentariId() < 1) {
            br.rejectValue("event.ventariId", "event.error.ventari-id.empty");
        }
        if (br.hasErrors()) return TEMPLATE_ENTITY;
        // Saving first gives a new event its id, which the read and the final redirect both use.
        Event event = eventSrvc.saveEvent(ef.getEvent()); 
        
        // initAuth must come before read. The credentials come from the form fields, not from the
        // stored event.
        ventariEventReader.initAuth(ef.getVentariUser(), ef.getVentariPassword());
        VentariEventReaderResult velResult = ventariEventReader.read(event);
        // Each result becomes a flash alert for the redirected page; any result not listed here
        // adds no alert.
        switch (velResult) {
        case SUCCESS:
            loadMailMerge(event, m);
            ra.addFlashAttribute("alertSuccess", msg.get("event.action.result.readed"));
            break;
        case ERROR_CONFIG:
            ra.addFlashAttribute("alertError", msg.get("event.error.read-ventari"));
            break;
        case ERROR_MAILMERGE:
            ra.addFlashAttribute("alertError", msg.get("event.error.read-mailmerge"));
            break; 
        }
        ef.setEvent(event);
        // fall back to the Ventari id as name if the event has none
        if (event.getName() == null || event.getName().isEmpty()) {
            // Example: ventariId 1234 with no name gets the name "1234", and the second save
            // persists it.
            event.setName(String.valueOf(event.getVentariId()));
            eventSrvc.saveEvent(ef.getEvent());
        }
        // From /admin/e/event/new or /admin/e/event/{oldId} this resolves to /admin/e/event/{id}.
        return "redirect:./" + event.getId();
    }
    
    @PostMapping(params="choose")
    public String chooseEvent(@RequestParam("choose") int eventId,
                    @SessionAttribute(value="currentEventReferer", required=false) String currentEventReferer,
                    Model m) {
        // Persists the choice for the user, then stores a CurrentEvent in the session through the
        // currentEvent model entry.
        vosUserSrvc.updateCurrentEvent(eventId);
        Event e = eventSrvc.getEvent(eventId);
        m.addAttribute("currentEvent", new CurrentEvent(e)); 
        // If a referer was stored in the session, the user goes back there; otherwise the list is
        // rendered in this same request.
        if (currentEventReferer != null) return "redirect:" + currentEventReferer;
        return listEvent(m);
    } 
    @PostMapping(params="change")
    public @ResponseBody String changeCurrentEvent(
            @RequestParam("eventId") Integer eventVentariId, Model m) {
        if (eventVentariId == null) return "not-found";
        Optional<Event> optEvent = eventSrvc.getEventByVentariId(eventVentariId);
        if (optEvent.isPresent()) { 
            vosUserSrvc.updateCurrentEvent(optEvent.get().getId());
            m.addAttribute("currentEvent", new CurrentEvent(optEvent.get())); 
            return "ok";
        } 
        else {
            return "not-found";
        }
    }
}
