/*
 * Walks the event admin pages through one MockHttpSession, which keeps the chosen event as the
 * "currentEvent" attribute. A fresh system and three events are created. The test then checks, in
 * order: the refused empty name, the redirect from an event page while no event is chosen, that
 * saves leave the current event alone, choosing by id, changing by Ventari id, and deleting. The
 * steps depend on each other; the early redirect decides where choosing later returns.
 */
package de.u2d.vos.server.web.admin.event;

import static de.u2d.vos.server.AdminEvent.ADMIN;
import static de.u2d.vos.server.AdminEvent.id;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;

import de.u2d.vos.server.business.system.SystemService;
import de.u2d.vos.server.business.system.VentariSystem;
import de.u2d.vos.server.web.admin.CurrentEvent;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest
@AutoConfigureMockMvc
class EventPageTest {

    @Autowired
    MockMvc mvc;

    @Autowired
    SystemService systemSrvc;

    /**
     * Shared by every request in the test, so a current event set by one request is seen by the
     * next; each test instance starts with an empty session.
     */
    MockHttpSession session = new MockHttpSession();

    MockHttpServletRequestBuilder form(String path, int system, int ventariId, String name) {
        // Posts the event fields as event.* parameters with an empty theme, in the shared session.
        return post("/admin/e/event/" + path).with(ADMIN).session(session).param("event.system", "" + system)
                .param("event.ventariId", "" + ventariId).param("event.name", name).param("event.theme", "");
    }

    int create(int system, int ventariId, String name) throws Exception {
        // Parses the id that AdminEvent.id reads from the successful save.
        return Integer.parseInt(id(mvc.perform(form("new", system, ventariId, name).param("save", ""))
                .andExpect(flash().attributeExists("alertSuccess"))));
    }

    @Test
    void eventsAreCreatedEditedChosenAndDeleted() throws Exception {
        // Ventari ids no other test uses: "change" looks the event up by its Ventari id
        int v = 100000;
        // A new system for the three events, its token tied to v.
        VentariSystem s = new VentariSystem();
        s.setName("i3-event-system");
        s.setUrl("http://localhost/");
        s.setToken("i3-event-" + v);
        int system = systemSrvc.saveSystem(s).getId();

        // an empty name is refused on the form
        mvc.perform(form("new", system, v, "").param("save", ""))
                .andExpect(model().attributeHasFieldErrorCode("eventForm", "event.name", "event.error.name.empty"));

        // event pages of the current event send the user to the event list first
        mvc.perform(get("/admin/ec/configuration").servletPath("/admin/ec/configuration").with(ADMIN).session(session))
                .andExpect(redirectedUrl("/admin/e/event")).andExpect(flash().attributeExists("alertError"));

        // Each event gets its own Ventari id, v to v + 2, so change finds exactly one.
        int a = create(system, v, "i3 Expo");
        int b = create(system, v + 1, "i3 Fair");
        int c = create(system, v + 2, "i3 Gone");

        // saving before an event is chosen keeps the session without a current event
        mvc.perform(form("" + b, system, v + 1, "i3 Fair B").param("event.id", "" + b).param("save", ""))
                .andExpect(model().attributeExists("alertSuccess"));
        assertNull(session.getAttribute("currentEvent"));

        // choosing returns to the page that asked for it
        mvc.perform(post("/admin/e/event").with(ADMIN).session(session).param("choose", "" + a))
                .andExpect(header().string("Location", startsWith("/admin/ec/configuration")));
        // Choosing a by its database id stores it as current.
        assertEquals(a, ((CurrentEvent) session.getAttribute("currentEvent")).getId());

        // saving another event leaves the current one as it is
        mvc.perform(form("" + b, system, v + 1, "i3 Fair C").param("event.id", "" + b).param("save", ""));
        // This save renamed b to "i3 Fair C", the name the final list must show.
        assertEquals(a, ((CurrentEvent) session.getAttribute("currentEvent")).getId());

        // Change with Ventari id v + 1 answers the plain body "ok" and makes b current.
        mvc.perform(post("/admin/e/event").with(ADMIN).session(session).param("eventId", "" + (v + 1)).param("change", ""))
                .andExpect(content().string("ok"));
        assertEquals(b, ((CurrentEvent) session.getAttribute("currentEvent")).getId());

        mvc.perform(form("" + c, system, v + 2, "i3 Gone").param("event.id", "" + c).param("delete", ""))
                .andExpect(flash().attributeExists("alertSuccess"));
        // The list marks the events link active, shows a and b's latest name, and no longer shows
        // c.
        mvc.perform(get("/admin/e/event").with(ADMIN).session(session))
                .andExpect(content().string(containsString("href=\"/admin/e/event\" class=\"active\"")))
                .andExpect(content().string(containsString(">i3 Expo<")))
                .andExpect(content().string(containsString(">i3 Fair C<")))
                .andExpect(content().string(not(containsString("i3 Gone"))));
    }
}
