/*
 * Tests the configuration admin pages and ConfigurationService across events: creating and copying
 * within one event, copying to another event, and inserting checked configurations and components
 * from another event. Requests go through page for a given current event, and results are read
 * back from the services rather than from the HTML. configuration builds a source configuration
 * whose parts are each saved first and bound to the source event's fields. The copy and insert
 * tests then check that fields, card field, time tracking fields and mail merges point to the
 * target event while the source keeps its own. Assertions that walk associations run inside
 * TransactionTemplate blocks.
 */
package de.u2d.vos.server.web.admin.configuration;

import static de.u2d.vos.server.AdminEvent.admin;
import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;

import de.u2d.vos.server.business.ValueType;
import de.u2d.vos.server.business.accreditation.Accreditation;
import de.u2d.vos.server.business.accreditation.AccreditationService;
import de.u2d.vos.server.business.bcr.BCRConfig;
import de.u2d.vos.server.business.bcr.BCRConfigService;
import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.configuration.ConfigurationService;
import de.u2d.vos.server.business.configuration.ModuleActivation;
import de.u2d.vos.server.AdminEvent;
import de.u2d.vos.server.DeskLogin;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.event.EventService;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldAssignment;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.impact.Impact;
import de.u2d.vos.server.business.leadmanagement.LeadManagement;
import de.u2d.vos.server.business.leadmanagement.LeadManagementService;
import de.u2d.vos.server.business.leadmanagement.MaskCompletion;
import de.u2d.vos.server.business.mailmerge.MailMerge;
import de.u2d.vos.server.business.mailmerge.MailMergeAssignment;
import de.u2d.vos.server.business.mailmerge.MailMergeConfig;
import de.u2d.vos.server.business.mailmerge.MailMergeService;
import de.u2d.vos.server.business.participant.ParticipantConfig;
import de.u2d.vos.server.business.participant.ParticipantConfigField;
import de.u2d.vos.server.business.participant.ParticipantConfigService;
import de.u2d.vos.server.business.quicksearch.QuickSearch;
import de.u2d.vos.server.business.quicksearch.QuickSearchService;
import de.u2d.vos.server.business.search.Search;
import de.u2d.vos.server.business.search.SearchService;
import de.u2d.vos.server.business.sms.SMSConfig;
import de.u2d.vos.server.business.sms.SMSConfigService;
import de.u2d.vos.server.business.system.SystemService;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.transaction.support.TransactionTemplate;

@SpringBootTest
@AutoConfigureMockMvc
class ConfigurationPageTest {

    @Autowired
    MockMvc mvc;
    @Autowired
    EventService eventSrvc;
    @Autowired
    SystemService systemSrvc;
    @Autowired
    ConfigurationService configurationSrvc;
    @Autowired
    QuickSearchService quickSearchSrvc;
    @Autowired
    ApplicationContext ctx;
    @Autowired
    FieldService fieldSrvc;
    @Autowired
    ParticipantConfigService participantConfigSrvc;
    @Autowired
    AccreditationService accreditationSrvc;
    @Autowired
    SearchService searchSrvc;
    @Autowired
    LeadManagementService leadSrvc;
    @Autowired
    BCRConfigService bcrSrvc;
    @Autowired
    SMSConfigService smsSrvc;
    @Autowired
    MailMergeService mailMergeSrvc;
    @Autowired
    TransactionTemplate tx;

    /**
     * Unique per test instance; it names events and configurations, so names(e) sees only this
     * test's configurations.
     */
    String name = "i5-" + UUID.randomUUID();

    /**
     * Saves a new event under the system that DeskLogin.system gives for "i5-configurations"; only
     * the tests that look up no fields by token use it.
     */
    Event event(String name) {
        Event e = new Event();
        e.setSystem(DeskLogin.system(systemSrvc, "i5-configurations"));
        e.setName(name);
        return eventSrvc.saveEvent(e);
    }

    MockHttpServletRequestBuilder page(String path, Event current) {
        // Every page call is a POST, handed to AdminEvent.admin together with the event meant to
        // be current.
        return admin(post("/admin/ec/configuration/" + path), current);
    }

    List<String> names(Event e) {
        // Sorted so tests can compare with a fixed list; name sorts before name + " copy" because
        // it is a prefix of it.
        return configurationSrvc.getConfigurationsToEvent(e.getId()).stream().map(Configuration::getName)
                .sorted().collect(Collectors.toList());
    }

    /** The quick search ids of the configuration's desk-menu rows. */
    List<Integer> quickSearchRows(int configurationId) {
        // Rows without a quick search id are dropped, so a menu with one quick search row gives a
        // one-element list.
        return configurationSrvc.getConfiguration(configurationId).getModuleActivations().stream()
                .map(ModuleActivation::getQuickSearchId).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /** The request with the desk-menu row of a quick search after the seven module rows, as the form posts it. */
    MockHttpServletRequestBuilder quickSearchRow(MockHttpServletRequestBuilder request, int quickSearchId) {
        // Only type and quickSearchId are sent for index 7, leaving indices 0 to 6 to the module
        // rows.
        return request.param("moduleActivations[7].type", "QUICKSEARCH").param("moduleActivations[7].quickSearchId", "" + quickSearchId);
    }

    Field field(Event e, String token) {
        // orElseThrow fails the test when the event has no field with that token.
        return fieldSrvc.getFieldsToEvent(e).stream().filter(f -> token.equals(f.getToken())).findAny().orElseThrow();
    }

    static List<Field> fields(List<? extends FieldAssignment> assignments) {
        // Keeps the assignments' order, so comparing with a List also checks order.
        return assignments.stream().map(FieldAssignment::getField).collect(Collectors.toList());
    }

    /** The mail merges that the config's assignments name. */
    static Set<MailMerge> mailMerges(MailMergeConfig mmc) {
        // A set, so comparisons ignore order and duplicates.
        return mmc.getAssignments().stream().map(MailMergeAssignment::getMailMerge).collect(Collectors.toSet());
    }

    /** The impact's time tracking: the minutes from arrival day to arrival time, added up in the notes. */
    Impact timeTracking(Impact impact, Event e) {
        // Replaces the impact's fields with the notes field, then turns that field into time
        // tracking between two other fields of the event. The impact is changed in place and also
        // returned.
        impact.assumeFields(List.of(field(e, "notes")));
        impact.getFields().get(0).setValueType(ValueType.TIMETRACKING);
        impact.getFields().get(0).setTimeTrack1(field(e, "arrivaltime"));
        impact.getFields().get(0).setTimeTrack2(field(e, "arrival"));
        return impact;
    }

    static List<Field> timeTrackFields(Impact impact) {
        // Track 1, then track 2, the order the expected lists in the tests use.
        return List.of(impact.getFields().get(0).getTimeTrack1(), impact.getFields().get(0).getTimeTrack2());
    }

    /**
     * A configuration of an event read from the stand-in, its modules with a field each: a participant
     * config with focus on the first name, an accreditation and a lead management with a business-card
     * reader, both without impact, a search, an SMS config with time tracking and a mail merge config
     * with the event's mail merges.
     */
    Configuration configuration(Event e) {
        // Each part is saved through its own service before being set, so the configuration saved
        // at the end refers to stored parts.
        Configuration c = new Configuration();
        c.setEvent(e);
        c.setName(name);
        ParticipantConfig pc = new ParticipantConfig();
        pc.setEvent(e);
        pc.setName(name);
        pc.assumeFields(List.of(field(e, "firstname"), field(e, "lastname")));
        // Only the first of the two participant fields gets focus, giving the [true, false]
        // pattern the insert test expects.
        pc.getFields().get(0).setFocus(true);
        c.setParticipantConfig(participantConfigSrvc.saveParticipantConfig(pc));
        Accreditation accr = new Accreditation();
        accr.setEvent(e);
        accr.setName(name);
        accr.assumeScanFields(List.of(field(e, "email")));
        c.setAccreditation(accreditationSrvc.saveAccreditation(accr));
        Search search = new Search();
        search.setEvent(e);
        search.setName(name);
        search.assumeFields(List.of(field(e, "firstname")));
        c.setSearch(searchSrvc.saveSearch(search));
        BCRConfig bcr = new BCRConfig();
        bcr.setEvent(e);
        bcr.setName(name);
        // The photo field is the one the copy test follows through the business-card reader to
        // check remapping.
        bcr.setCardField(field(e, "photo"));
        LeadManagement lead = new LeadManagement();
        lead.setEvent(e);
        lead.setName(name);
        lead.setCompletion(MaskCompletion.RESET);
        lead.assumeFields(List.of(field(e, "company")));
        // The BCR config is saved first, then attached to the lead management, which is saved
        // next.
        lead.setBcrConfig(bcrSrvc.saveBCRConfig(bcr));
        c.setLeadManagement(leadSrvc.saveLeadManagement(lead));
        SMSConfig sms = new SMSConfig();
        sms.setEvent(e);
        sms.setName(name);
        // Edits the SMS config's own impact in place, so the returned value is not needed.
        timeTracking(sms.getImpact(), e);
        c.setSmsConfig(smsSrvc.saveSMSConfig(sms));
        MailMergeConfig mmc = new MailMergeConfig();
        mmc.setEvent(e);
        mmc.setName(name);
        // Takes all of the event's mail merges, so tests can compare with the target event's full
        // set.
        mmc.assumeMailMerges(mailMergeSrvc.getMailMergeToEvent(e));
        c.setMailMergeConfig(mailMergeSrvc.saveMailMergeConfig(mmc));
        return configurationSrvc.saveConfiguration(c);
    }

    @Test
    void configurationIsRefusedWithoutNameAndCreatedAndCopiedWithNoModuleOn() throws Exception {
        Event e = event(name);
        mvc.perform(page("new", e).param("name", "").param("save", ""))
                .andExpect(content().string(containsString("Please enter a name.")));
        // Creates the configuration with an idle timeout of 30 and one menu row holding quick
        // search id 7.
        mvc.perform(quickSearchRow(page("new", e), 7).param("name", name).param("idleTimeout", "30").param("save", ""))
                .andExpect(flash().attributeExists("alertSuccess"));
        // The event is new, so its only configuration is the one just created.
        Configuration c = configurationSrvc.getConfigurationsToEvent(e.getId()).get(0);
        assertEquals(30, c.getIdleTimeout());

        // The copy form posts the menu row again; AdminEvent.id takes the copy's id from the
        // result.
        String copy = AdminEvent.id(mvc.perform(quickSearchRow(page(c.getId() + "/copy", e), 7).param("id", "" + c.getId())
                .param("event", "" + e.getId()).param("name", name + " copy").param("save", "")));
        // A nameless copy is refused like a new configuration; names(e) below shows it stored
        // nothing.
        mvc.perform(page(c.getId() + "/copy", e).param("id", "" + c.getId()).param("event", "" + e.getId()).param("name", "").param("save", ""))
                .andExpect(content().string(containsString("Please enter a name.")));
        assertEquals(List.of(name, name + " copy"), names(e));
        // Copy and source each keep one quick search row with id 7.
        assertEquals(List.of(7), quickSearchRows(Integer.parseInt(copy)));
        assertEquals(List.of(7), quickSearchRows(c.getId()));
    }

    @Test
    void insertCopiesTheCheckedConfigurationOfAnotherEvent() throws Exception {
        Event other = event(name + " other");
        Event current = event(name);
        QuickSearch qs = new QuickSearch();
        qs.setEvent(other);
        qs.setName(name);
        int qsId = quickSearchSrvc.saveSearch(qs).getId();
        // In other, the configuration's menu row and its quickSearches parameter both name the new
        // quick search.
        mvc.perform(quickSearchRow(page("new", other), qsId).param("quickSearches", "" + qsId).param("name", name).param("save", ""));
        int id = configurationSrvc.getConfigurationsToEvent(other.getId()).get(0).getId();

        // Posts the checked configuration and the checked quick search component of the other
        // event, indexed per event and per component type.
        mvc.perform(page("insert", current).param("events[0].id", "" + other.getId())
                .param("events[0].configurations[0].id", "" + id)
                .param("events[0].configurations[0].checked", "true")
                .param("events[0].components[QUICKSEARCH][0].id", "" + qsId)
                .param("events[0].components[QUICKSEARCH][0].checked", "true"))
                .andExpect(flash().attributeExists("alertSuccess"));
        assertEquals(List.of(name), names(current));
        Configuration inserted = configurationSrvc.getConfigurationsToEvent(current.getId()).get(0);
        // The inserted configuration records the id of the one it came from.
        assertEquals(id, inserted.getOriginalId());
        // the inserted menu row names the quick search cloned into the current event
        assertEquals(List.of(quickSearchSrvc.getQuickSearchesToEvent(current.getId()).get(0).getId()), quickSearchRows(inserted.getId()));
    }

    @Test
    void copyToAnotherEventTakesItsFieldsBcrConfigAndMailMergesAndLeavesTheSourceAsItWas() throws Exception {
        // Events come from AdminEvent.read, and field() looks up their fields by token.
        Event a = AdminEvent.read(ctx, new Event(), "i17-copy-a");
        Event b = AdminEvent.read(ctx, new Event(), "i17-copy-b");
        Configuration c = configuration(a);
        int id = c.getId();
        // The copy form names event b as target and passes the source's mail merge config id.
        int copyId = Integer.parseInt(AdminEvent.id(mvc.perform(page(id + "/copy", a).param("id", "" + id).param("event", "" + b.getId())
                .param("name", name + " copy").param("mailMergeConfig", "" + c.getMailMergeConfig().getId()).param("save", ""))));
        // One transaction, so the assertions can walk from each configuration through its parts to
        // their fields.
        tx.executeWithoutResult(t -> {
            Configuration copy = configurationSrvc.getConfiguration(copyId);
            Configuration orig = configurationSrvc.getConfiguration(id);
            assertEquals(List.of(field(b, "email")), fields(copy.getAccreditation().getScanFields()));
            // The copy's card field is b's photo field, while the source's stays a's.
            assertEquals(field(b, "photo"), copy.getLeadManagement().getBcrConfig().getCardField());
            assertEquals(field(a, "photo"), orig.getLeadManagement().getBcrConfig().getCardField());
            assertEquals(List.of(field(b, "arrivaltime"), field(b, "arrival")), timeTrackFields(copy.getSmsConfig().getImpact()));
            // The copy's mail merge config holds exactly b's mail merges, the source's exactly
            // a's.
            assertEquals(new HashSet<>(mailMergeSrvc.getMailMergeToEvent(b)), mailMerges(copy.getMailMergeConfig()));
            assertEquals(new HashSet<>(mailMergeSrvc.getMailMergeToEvent(a)), mailMerges(orig.getMailMergeConfig()));
        });
        // within the copy's own unit of work the source keeps its fields
        tx.executeWithoutResult(t -> {
            // The request carries the source's id, target event b and a new name, and goes
            // straight to saveCopyOfConfiguration.
            Configuration toB = new Configuration();
            toB.setId(id);
            toB.setEvent(b);
            toB.setName(name + " copy");
            configurationSrvc.saveCopyOfConfiguration(toB);
            // Read right after the copy in the same transaction, the source must still name a's
            // email, firstname and company fields.
            Configuration orig = configurationSrvc.getConfiguration(id);
            assertEquals(List.of(field(a, "email")), fields(orig.getAccreditation().getScanFields()));
            assertEquals(List.of(field(a, "firstname")), fields(orig.getSearch().getFields()));
            assertEquals(List.of(field(a, "company")), fields(orig.getLeadManagement().getFields()));
            // Discards everything done in this block, so this second copy is not kept.
            t.setRollbackOnly();
        });
    }

    @Test
    void insertTakesFocusTimeTrackingFieldsAndMailMergesOfTheCurrentEvent() throws Exception {
        Event other = AdminEvent.read(ctx, new Event(), "i17-insert-a");
        Event current = AdminEvent.read(ctx, new Event(), "i17-insert-b");
        Configuration c = configuration(other);
        int accr = c.getAccreditation().getId();
        // A time-tracking impact on other's fields is put on the source accreditation in its own
        // transaction, before the insert.
        Impact time = timeTracking(new Impact(), other);
        tx.executeWithoutResult(t -> {
            Accreditation a = accreditationSrvc.getAccreditation(accr).orElseThrow();
            a.setImpact(time);
            accreditationSrvc.saveAccreditation(a);
        });
        // Inserts the configuration with its participant, accreditation and mail merge components,
        // each checked.
        mvc.perform(page("insert", current).param("events[0].id", "" + other.getId())
                .param("events[0].configurations[0].id", "" + c.getId()).param("events[0].configurations[0].checked", "true")
                .param("events[0].components[PARTICIPANT][0].id", "" + c.getParticipantConfig().getId())
                .param("events[0].components[PARTICIPANT][0].checked", "true")
                .param("events[0].components[ACCREDITATION][0].id", "" + accr)
                .param("events[0].components[ACCREDITATION][0].checked", "true")
                .param("events[0].components[MAILMERGE][0].id", "" + c.getMailMergeConfig().getId())
                .param("events[0].components[MAILMERGE][0].checked", "true"))
                .andExpect(flash().attributeExists("alertSuccess"));
        tx.executeWithoutResult(t -> {
            Configuration inserted = configurationSrvc.getConfigurationsToEvent(current.getId()).get(0);
            assertEquals(List.of(true, false), inserted.getParticipantConfig().getFields().stream()
                    .map(ParticipantConfigField::isFocus).collect(Collectors.toList()));
            // The accreditation's time tracking now names current's arrivaltime and arrival
            // fields.
            assertEquals(List.of(field(current, "arrivaltime"), field(current, "arrival")),
                    timeTrackFields(inserted.getAccreditation().getImpact()));
            // The inserted mail merge config holds all of current's mail merges.
            assertEquals(new HashSet<>(mailMergeSrvc.getMailMergeToEvent(current)), mailMerges(inserted.getMailMergeConfig()));
        });
    }
}
