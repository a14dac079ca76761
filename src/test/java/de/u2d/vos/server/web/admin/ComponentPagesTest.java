/*
 * Drives the module pages under /admin/ec with the modules profile, the way an admin posts their
 * forms. One admin session, tied to an event, is created for the whole class, and every request
 * goes through AdminEvent.admin with it. Each test follows the same path. Assume buttons add
 * selected fields and re-render the form. A save without a name re-renders with a validation
 * message and keeps the field rows. A named save creates the entity, whose path create returns.
 * Remove buttons drop a field. delete posts the delete button and checks that the list page no
 * longer links to the path.
 */
package de.u2d.vos.server.web.admin;

import static de.u2d.vos.server.AdminEvent.admin;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrlPattern;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import de.u2d.vos.server.AdminEvent;
import de.u2d.vos.server.business.event.EventService;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.system.SystemService;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

/**
 * The module pages of the event configuration, as an admin uses them on an event read from the
 * event-server stand-in.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("modules")
class ComponentPagesTest {

    @Autowired
    MockMvc mvc;
    @Autowired
    SystemService systemSrvc;
    @Autowired
    FieldService fieldSrvc;
    @Autowired
    EventService eventSrvc;

    /**
     * Static because JUnit creates a new instance for each test method; this way every test uses
     * the same session and event.
     */
    static MockHttpSession session;

    @BeforeEach
    void currentEvent() throws Exception {
        // Only the first test creates the session; later ones reuse it and the event chosen there.
        if (session == null) session = AdminEvent.session(mvc, systemSrvc, "i6-pages");
    }

    /** Id of the read event's field with the token. */
    String f(String token) {
        // Looked up on every call through the shared session, so the id belongs to that session's
        // event.
        return AdminEvent.field(fieldSrvc, eventSrvc, session, token);
    }

    ResultActions post(String url, String... params) throws Exception {
        // Builds the POST through AdminEvent.admin with the shared session. Parameters are
        // name/value pairs, and a name may repeat, as selectedField does, to send several values.
        var rq = admin(MockMvcRequestBuilders.post(url), session);
        for (int i = 0; i < params.length; i += 2) rq.param(params[i], params[i + 1]);
        return mvc.perform(rq);
    }

    /** Creates through the form and answers the path of the new entity. */
    String create(String page, String... params) throws Exception {
        // AdminEvent.id takes the new id from the result of the save post; the path built from it
        // is what the list page must link to.
        return "/admin/ec/" + page + "/" + AdminEvent.id(post("/admin/ec/" + page + "/new", params));
    }

    /** The id at the end of a path ".../{id}". */
    static String id(String url) {
        // Example: /admin/ec/search/17 gives 17. A string without a slash is returned whole,
        // because lastIndexOf gives -1 and substring starts at 0.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Asserts 200, so each later content check runs only on a page that loaded.
     */
    ResultActions show(String url) throws Exception {
        return mvc.perform(admin(get(url), session))
                .andExpect(status().isOk());
    }

    void delete(String page, String url) throws Exception {
        // The delete post must redirect to the list, relative to the entity path, with a jumpKey
        // whose value isn't checked. The closing quote in the list check stops .../1 from matching
        // inside .../12.
        post(url, "id", id(url), "delete", "delete").andExpect(redirectedUrlPattern("../" + page + "?jumpKey=*"));
        show("/admin/ec/" + page).andExpect(content().string(not(containsString(url + "\""))));
    }

    @ParameterizedTest
    @ValueSource(strings = {"participant", "creation", "search", "quicksearch", "leadmanagement"})
    void fieldListPage(String page) throws Exception {
        // Assume with two selected fields must re-render the new form listing both, before
        // anything is saved.
        post("/admin/ec/" + page + "/new", "assumeField", "1", "selectedField", f("firstname"), "selectedField", f("lastname"))
                .andExpect(content().string(containsString("<span>First name</span>")))
                .andExpect(content().string(containsString("<span>Last name</span>")));
        // Saving without a name must fail validation yet keep the posted field row in the
        // re-rendered form.
        post("/admin/ec/" + page + "/new", "save", "save", "fields[0].id.field.id", f("lastname"))
                .andExpect(content().string(containsString("Please enter a name.")))
                .andExpect(content().string(containsString("<span>Last name</span>")));
        // as the views post them: a value per quick search field, the completion of a lead management
        String[] form = {"fields[0].value", "", "completion", "RESET"};
        // concat puts the form pairs first, so fields[0].value and completion are always sent. The
        // entity is saved with firstname at index 0 and lastname at index 1.
        String url = create(page, concat(form, "save", "save", "name", "i6-" + page, "fields[1].value", "",
                "fields[0].id.field.id", f("firstname"), "fields[1].id.field.id", f("lastname")));
        show("/admin/ec/" + page).andExpect(content().string(containsString(url + "\"")));
        show(url).andExpect(content().string(containsString("<span>First name</span>")));
        // Removing firstname must re-render without it; the name and both field rows are posted
        // along, as the view sends them.
        post(url, "removeField", f("firstname"), "name", "i6-" + page,
                "fields[0].id.field.id", f("firstname"), "fields[1].id.field.id", f("lastname"))
                .andExpect(content().string(not(containsString("<span>First name</span>"))));
        // Saves under a new name with only lastname left; the success alert, and then the shown
        // page, confirm both the rename and the removal.
        post(url, concat(form, "save", "save", "id", id(url), "name", "i6-" + page + "-2",
                "fields[0].id.field.id", f("lastname")))
                .andExpect(content().string(containsString("alert-success")));
        show(url).andExpect(content().string(containsString("i6-" + page + "-2")))
                .andExpect(content().string(not(containsString("<span>First name</span>"))));
        delete(page, url);
    }

    @Test
    void accreditationWithScanAndImpactFields() throws Exception {
        // Scan and impact fields use separate assume buttons, and each must re-render with its
        // chosen field.
        post("/admin/ec/accreditation/new", "assumeScanField", "1", "selectedScanField", f("lastname"), "impact.id", "")
                .andExpect(content().string(containsString("<span>Last name</span>")));
        post("/admin/ec/accreditation/new", "assumeImpactField", "1", "selectedImpactField", f("ticket"), "impact.id", "")
                .andExpect(content().string(containsString("<span>Ticket</span>")));
        // The impact field ticket is saved with value 1004, which the shown page must mark as the
        // selected option.
        String url = create("accreditation", "save", "save", "name", "i6-acc", "scanFields[0].id.field.id", f("lastname"),
                "impact.id", "", "impact.fields[0].id.field.id", f("ticket"), "impact.fields[0].value", "1004");
        show(url).andExpect(content().string(containsString("<span>Last name</span>")))
                .andExpect(content().string(containsString("<option value=\"1004\" selected=\"selected\">")));
        // Removing the impact field must leave no Ticket row.
        post(url, "removeImpactField", f("ticket"), "impact.id", "", "impact.fields[0].id.field.id", f("ticket"))
                .andExpect(content().string(not(containsString("<span>Ticket</span>"))));
        delete("accreditation", url);
    }

    @Test
    void actionKeepsARequestWithFieldsButNoMessage() throws Exception {
        post("/admin/ec/action/new", "assumeRequestField", "1", "selectedRequestField", f("company"), "request.id", "")
                .andExpect(content().string(containsString("<span>Company</span>")));
        // The request has a field but an empty message; it must still save and show Company
        // afterwards, so an empty message doesn't drop the request.
        String[] form = {"request.id", "", "request.message", "", "request.severity", "INFO",
                "request.fields[0].id.field.id", f("company"), "impact.id", "", "notification.message", ""};
        post("/admin/ec/action/new", concat(form, "save", "save"))
                .andExpect(content().string(containsString("Please enter a name.")))
                .andExpect(content().string(containsString("<span>Company</span>")));
        String url = create("action", concat(form, "save", "save", "name", "i6-action"));
        show(url).andExpect(content().string(containsString("<span>Company</span>")));
        post(url, "removeRequestField", f("company"), "request.fields[0].id.field.id", f("company"))
                .andExpect(content().string(not(containsString("<span>Company</span>"))));
        delete("action", url);
    }

    @Test
    void actionButtonAndRuleWithConditionFields() throws Exception {
        // An action saved by name alone; its id is sent as the action parameter of both the button
        // and the rule.
        String action = create("action", "save", "save", "name", "i6-button-action");
        action = id(action);
        // Both pages go through the same steps on the same condition form: assume, nameless save,
        // create, nameless edit and remove.
        for (String page : new String[] {"actionbutton", "rule"}) {
            post("/admin/ec/" + page + "/new", "assumeConditionField", "1", "condition.id", "",
                    "selectedConditionField", f("ticket"), "selectedConditionField", f("company"))
                    .andExpect(content().string(containsString("<span>Ticket</span>")))
                    .andExpect(content().string(containsString("<span>Company</span>")));
            // Condition field ticket with value 1004, which the created entity's page must show as
            // selected.
            String[] form = {"condition.id", "", "condition.fields[0].id.field.id", f("ticket"), "condition.fields[0].values", "1004"};
            post("/admin/ec/" + page + "/new", concat(form, "save", "save"))
                    .andExpect(content().string(containsString("Please enter a name.")))
                    .andExpect(content().string(containsString("<span>Ticket</span>")));
            String url = create(page, concat(form, "save", "save", "name", "i6-" + page, "label", "i6-" + page, "action", action));
            show(url).andExpect(content().string(containsString("<option value=\"1004\" selected=\"selected\">")));
            // Saving the existing entity without a name must fail validation just as the new form
            // does, keeping the condition field.
            post(url, concat(form, "save", "save", "id", id(url), "action", action))
                    .andExpect(content().string(containsString("Please enter a name.")))
                    .andExpect(content().string(containsString("<span>Ticket</span>")));
            post(url, "removeConditionField", f("ticket"), "condition.fields[0].id.field.id", f("ticket"))
                    .andExpect(content().string(not(containsString("<span>Ticket</span>"))));
            delete(page, url);
        }
    }

    static String[] concat(String[] a, String... b) {
        // Example: concat({"a","1"}, "b", "2") gives a, 1, b, 2; copyOf pads with nulls, which
        // arraycopy then fills.
        String[] r = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
