package de.u2d.vos.server;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.user;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.event.EventService;
import de.u2d.vos.server.business.event.VentariEventReader;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.system.SystemService;
import de.u2d.vos.server.web.admin.CurrentEvent;

import org.springframework.context.ApplicationContext;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.request.RequestPostProcessor;

/**
 * The admin's current event as an admin makes it: event 12 of the event-server stand-in, read on
 * the event page for the system of a token (DeskLogin.system), then chosen to work on.
 */
public final class AdminEvent {

    /** The logged-in admin. */
    public static final RequestPostProcessor ADMIN = user("admin").authorities(new SimpleGrantedAuthority("ADMIN"));

    private AdminEvent() {}

    /** The request as the logged-in admin, in the given session. */
    public static <T extends MockHttpServletRequestBuilder> T admin(T request, MockHttpSession session) {
        request.with(ADMIN).session(session);
        return request;
    }

    /** The request as the logged-in admin with the given event chosen. */
    public static <T extends MockHttpServletRequestBuilder> T admin(T request, Event current) {
        request.with(ADMIN).sessionAttr("currentEvent", new CurrentEvent(current));
        return request;
    }

    /** A session whose current event is a new event read from the stand-in. */
    public static MockHttpSession session(MockMvc mvc, SystemService systemSrvc, String token) throws Exception {
        MockHttpSession session = new MockHttpSession();
        String eventId = id(mvc.perform(admin(post("/admin/e/event/new"), session)
                .param("event.system", String.valueOf(DeskLogin.system(systemSrvc, token).getId()))
                .param("event.ventariId", "12").param("ventariUser", DeskLogin.USER)
                .param("ventariPassword", DeskLogin.PASSWORD).param("read", "read")));
        mvc.perform(admin(post("/admin/e/event"), session).param("choose", eventId));
        return session;
    }

    /** The event saved as event 12 on the system of the token, read from the stand-in by the program's reader. */
    public static Event read(ApplicationContext ctx, Event event, String token) {
        event.setSystem(DeskLogin.system(ctx.getBean(SystemService.class), token));
        event.setVentariId(12);
        event = ctx.getBean(EventService.class).saveEvent(event);
        VentariEventReader reader = ctx.getBean(VentariEventReader.class);
        reader.initAuth(DeskLogin.USER, DeskLogin.PASSWORD);
        reader.read(event);
        return event;
    }

    /** Id of the current event's field with the given token. */
    public static String field(FieldService fieldSrvc, EventService eventSrvc, MockHttpSession session, String token) {
        int eventId = ((CurrentEvent) session.getAttribute("currentEvent")).getId();
        return fieldSrvc.getFieldsToEvent(eventSrvc.getEvent(eventId)).stream()
                .filter(f -> token.equals(f.getToken())).findAny().map(f -> String.valueOf(f.getId())).orElseThrow();
    }

    /** Id of a new configuration of the current event with the given component, e.g. smsConfig=3. */
    public static String configuration(MockMvc mvc, MockHttpSession session, String component, String id) throws Exception {
        return id(mvc.perform(admin(post("/admin/ec/configuration/new"), session)
                .param("name", component + " " + id).param(component, id).param("save", "save")));
    }

    /** Id of what a page saved: the end of its redirect, e.g. "./7?jumpKey=...". */
    public static String id(ResultActions saved) {
        String url = saved.andReturn().getResponse().getRedirectedUrl().replaceAll("\\?.*", "");
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
