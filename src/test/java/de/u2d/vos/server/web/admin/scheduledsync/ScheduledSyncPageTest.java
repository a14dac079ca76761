/*
 * Drives the admin scheduled-sync page through a full cycle. A start with empty fields shows field
 * errors, and a filled start begins a schedule whose last run is visible on the next page load. A
 * second start cancels the first schedule, and stop leaves nothing running. To see the first
 * schedule's future, the test reads the reader's private scheduledFuture field by reflection.
 */
package de.u2d.vos.server.web.admin.scheduledsync;

import static de.u2d.vos.server.AdminEvent.ADMIN;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.notNullValue;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import de.u2d.vos.server.DeskLogin;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.event.EventService;
import de.u2d.vos.server.business.event.VentariEventReader;
import de.u2d.vos.server.business.system.SystemService;

import java.util.concurrent.ScheduledFuture;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest
@AutoConfigureMockMvc
class ScheduledSyncPageTest {

    private static final String URL = "/admin/e/scheduled-sync";

    @Autowired MockMvc mvc;
    @Autowired SystemService systemSrvc;
    @Autowired EventService eventSrvc;
    @Autowired VentariEventReader reader;

    @Test
    void emptyFieldsShowErrorsAndTheSyncStartsRestartsAndStops() throws Exception {
        // Only minutes is sent, and it is empty; the other fields are absent. The "form" attribute
        // then carries errors on all four required fields.
        mvc.perform(post(URL).with(ADMIN).param("start", "start").param("minutes", ""))
                .andExpect(model().attributeHasFieldErrors("form", "eventId", "ventariUser", "ventariPassword", "minutes"));

        // A saved event with external id 13, so that the eventId parameter refers to a stored
        // event.
        Event event = new Event();
        event.setSystem(DeskLogin.system(systemSrvc, "sync-system"));
        event.setVentariId(13);
        event.setName("sync-test");
        event = eventSrvc.saveEvent(event);
        // One builder is reused for both starts; minutes is 1.
        MockHttpServletRequestBuilder start = post(URL).with(ADMIN).param("start", "start").param("eventId", String.valueOf(event.getId()))
                .param("ventariUser", DeskLogin.USER).param("ventariPassword", DeskLogin.PASSWORD).param("minutes", "1");
        mvc.perform(start).andExpect(model().attribute("form", hasProperty("running", is(true))));
        // By the time of the following GET, a last run has been recorded.
        mvc.perform(get(URL).with(ADMIN))
                .andExpect(model().attribute("form", hasProperty("lastRun", notNullValue())));

        // a second start ends the first schedule, so stop leaves none running
        ScheduledFuture<?> first = (ScheduledFuture<?>) ReflectionTestUtils.getField(reader, "scheduledFuture");
        // The future read just above belongs to the first start; once the same request is sent
        // again, that future must report itself cancelled.
        mvc.perform(start);
        assertTrue(first.isCancelled());
        mvc.perform(post(URL).with(ADMIN).param("stop", "stop"));
        // After stop, the form reports that nothing is running.
        mvc.perform(get(URL).with(ADMIN)).andExpect(model().attribute("form", hasProperty("running", is(false))));
    }
}
