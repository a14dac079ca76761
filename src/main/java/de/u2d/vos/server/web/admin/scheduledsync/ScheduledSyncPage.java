/*
 * Lets an admin start, inspect and stop a scheduled sync of an event through VentariEventReader,
 * which the page queries for the schedule's state. GET fills the form from the reader when a
 * schedule is running. POST with start validates the form, passes the credentials and then starts
 * the schedule; POST with stop aborts it. Every handler renders the same template, and all events
 * are offered for selection.
 */
package de.u2d.vos.server.web.admin.scheduledsync;

import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.event.EventService;
import de.u2d.vos.server.business.event.VentariEventReader;
import de.u2d.vos.server.infrastructure.MessageResolver;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping("/admin/e/scheduled-sync")
public class ScheduledSyncPage {

    private static final String TEMPLATE_ENTITY = "scheduled-sync/entity";

    @Autowired MessageResolver msg;
    @Autowired VentariEventReader ventariEventReader;
    @Autowired EventService eventSrvc;

    @ModelAttribute("allEvents")
    public List<Event> loadAllEvents() {
        return eventSrvc.getAllEvents();
    }

    @GetMapping
    public String get(
            @ModelAttribute("form") ScheduledSyncForm ssf,
            Model m) {
        // When nothing is running, the form keeps its defaults, so minutes shows 5 and running is
        // false; the credentials are never filled back in.
        if (ventariEventReader.isScheduleRunning()) {
            ssf.setRunning(true);
            ssf.setEventId(ventariEventReader.getEventId());
            ssf.setMinutes(ventariEventReader.getMinutes());
            ssf.setLastRun(ventariEventReader.getLastRun());
        }
        return TEMPLATE_ENTITY;
    }

    @PostMapping(params = {"start"})
    public String start(
            @ModelAttribute("form") ScheduledSyncForm ssf,
            BindingResult br,
            Model m) {
        // All four checks run before returning, so every invalid field is reported at once; for
        // example, minutes of 0 or left empty fails the last check.
        if (ssf.getEventId() == null) {
            br.rejectValue("eventId", "scheduled-sync.error.event.empty");
        }
        if (ssf.getVentariUser() == null || ssf.getVentariUser().isEmpty()) {
            br.rejectValue("ventariUser", "scheduled-sync.error.auth.user.empty");
        }
        if (ssf.getVentariPassword() == null || ssf.getVentariPassword().isEmpty()) {
            br.rejectValue("ventariPassword", "scheduled-sync.error.auth.password.empty");
        }
        if (ssf.getMinutes() == null || ssf.getMinutes() < 1) {
            br.rejectValue("minutes", "scheduled-sync.error.minutes");
        }
        if (br.hasErrors()) {
            return TEMPLATE_ENTITY;
        }

        // The credentials go to the reader first, and then initSchedule reports whether the
        // schedule started. On false, an error alert is shown and the form stays marked as not
        // running.
        ventariEventReader.initAuth(ssf.getVentariUser(), ssf.getVentariPassword());
        boolean scheduleStarted = ventariEventReader.initSchedule(ssf.getEventId(), ssf.getMinutes());

        if (!scheduleStarted) {
            m.addAttribute("alertError", msg.get("scheduled-sync.error.start"));
        }
        ssf.setRunning(scheduleStarted);
        return TEMPLATE_ENTITY;
    }

    @PostMapping(params = {"stop"})
    public String stop(@ModelAttribute("form") ScheduledSyncForm ssf) {
        // The form is marked as not running whatever abortSchedule did.
        ventariEventReader.abortSchedule();
        ssf.setRunning(false);
        return TEMPLATE_ENTITY;
    }

}
