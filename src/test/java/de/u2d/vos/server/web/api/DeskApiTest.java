/*
 * Exercises the desk client API against event 12 under the "modules" profile. setUp builds one
 * shared configuration on the first test only: a theme with a logo asset, a participant view, a
 * search, two quick searches, two accreditations, a lead management and an action button. It makes
 * that configuration the desk user's default, gets a bearer token and creates two participants.
 * Everything setUp produces is kept in static fields, because JUnit makes a new instance for each
 * test. The helpers turn field tokens into field ids, build the JSON value arrays the API takes,
 * add the token and config parameter to requests, and read values back from responses.
 */
package de.u2d.vos.server.web.api;

import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import de.u2d.vos.server.AdminEvent;
import de.u2d.vos.server.DeskLogin;
import de.u2d.vos.server.business.ValueType;
import de.u2d.vos.server.business.accreditation.Accreditation;
import de.u2d.vos.server.business.accreditation.AccreditationService;
import de.u2d.vos.server.business.accreditation.ScanBehavior;
import de.u2d.vos.server.business.action.Action;
import de.u2d.vos.server.business.action.ActionService;
import de.u2d.vos.server.business.actionbutton.ActionButton;
import de.u2d.vos.server.business.actionbutton.ActionButtonService;
import de.u2d.vos.server.business.condition.Condition;
import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.configuration.ConfigurationService;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.field.UploadFieldType;
import de.u2d.vos.server.business.impact.Impact;
import de.u2d.vos.server.business.leadmanagement.LeadManagement;
import de.u2d.vos.server.business.leadmanagement.LeadManagementService;
import de.u2d.vos.server.business.leadmanagement.MaskCompletion;
import de.u2d.vos.server.business.notification.MessageRole;
import de.u2d.vos.server.business.notification.MessageSeverity;
import de.u2d.vos.server.business.notification.Notification;
import de.u2d.vos.server.business.participant.ParticipantConfig;
import de.u2d.vos.server.business.participant.ParticipantConfigService;
import de.u2d.vos.server.business.quicksearch.QuickSearch;
import de.u2d.vos.server.business.quicksearch.QuickSearchService;
import de.u2d.vos.server.business.search.Search;
import de.u2d.vos.server.business.search.SearchService;
import de.u2d.vos.server.business.theme.Theme;
import de.u2d.vos.server.business.theme.ThemeAsset;
import de.u2d.vos.server.business.theme.ThemeService;
import de.u2d.vos.server.business.user.User;
import de.u2d.vos.server.business.user.UserService;
import de.u2d.vos.server.web.admin.configuration.SaveConfigurationEvent;
import de.u2d.vos.server.web.api.download.DownloadTokenProvider;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.security.jwt.JwtHelper;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * The desk client's calls against the event-server stand-in (event 12), with a configuration
 * built once as the admin pages build it: participant view, search with a quick search,
 * accreditation (status to "accredited"), lead management (notes = user), an action button
 * (notes asked, status to "accredited", shown while "registered") and a theme.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("modules")
class DeskApiTest {

    /**
     * Written into both participants created in setUp and used as the value of the company quick
     * search.
     */
    private static final String COMPANY = "I7 Probe KG";
    /**
     * These fields are static so that they outlive the per-test instances; config also acts as the
     * flag that setUp has already run.
     */
    private static String bearer;
    private static Configuration config;
    private static int buttonId;
    private static int quickSearchId;
    private static int arrivalSearchId;
    private static int themeId;
    private static int listConfigId;
    /**
     * The ids of the two participants created in setUp, used by the later tests.
     */
    private static int first;
    private static int second;

    @Autowired MockMvc mvc;
    @Autowired ApplicationContext ctx;
    @Autowired FieldService fieldSrvc;
    @Autowired ParticipantConfigService participantConfigSrvc;
    @Autowired SearchService searchSrvc;
    @Autowired QuickSearchService quickSearchSrvc;
    @Autowired AccreditationService accreditationSrvc;
    @Autowired LeadManagementService leadSrvc;
    @Autowired ActionService actionSrvc;
    @Autowired ActionButtonService buttonSrvc;
    @Autowired ConfigurationService configSrvc;
    @Autowired UserService userSrvc;
    @Autowired ThemeService themeSrvc;
    @Autowired DownloadTokenProvider downloadTokens;

    @BeforeEach
    void setUp() throws Exception {
        // Once config is set, later tests reuse everything. If setUp throws before config is
        // assigned, the next test runs the whole setup again.
        if (config != null) return;
        Theme theme = new Theme();
        theme.setName("i7");
        // The %logo.png% placeholder must come out of the client config as a URL ending in the
        // public asset path of this theme.
        theme.setStyle(".logo { background: url(%logo.png%); width: 50% }");
        // The default theme is the one served by /api/public/theme/default.
        theme.setDefaultTheme(true);
        theme = themeSrvc.saveTheme(theme);
        themeId = theme.getId();
        ThemeAsset logo = new ThemeAsset();
        logo.setTheme(theme);
        logo.setName("logo.png");
        logo.setContentType("image/png");
        logo.setData(new byte[] {1, 2, 3});
        // The size matches the length of the three-byte data.
        logo.setSize(3);
        themeSrvc.saveAsset(logo);

        Event event = new Event();
        event.setTheme(theme);
        // AdminEvent.read obtains the event with this theme already set; its fields are then
        // looked up by token.
        event = AdminEvent.read(ctx, event, "i7-desk");

        ParticipantConfig pc = new ParticipantConfig();
        pc.setEvent(event);
        pc.setName("i7");
        pc.assumeFields(fields(event, "status", "firstname", "lastname", "company", "email", "notes", "photo"));
        Search search = new Search();
        search.setEvent(event);
        search.setName("i7");
        search.assumeFields(fields(event, "firstname", "lastname", "company", "photo"));
        // Index 3 is the photo field, because fields keeps the order of the requested tokens.
        // DOWNLOAD makes search results carry the photo as a URL, which the download test fetches.
        search.getFields().get(3).setUploadType(UploadFieldType.DOWNLOAD);
        QuickSearch qs = new QuickSearch();
        qs.setEvent(event);
        qs.setName("i7");
        // Shown as a module, it appears in the modules list of the client config.
        qs.setShowAsModule(true);
        qs.assumeFields(fields(event, "company"));
        qs.getFields().get(0).setValue(COMPANY);
        QuickSearch arrival = new QuickSearch();
        arrival.setEvent(event);
        arrival.setName("i7 arrival");
        arrival.assumeFields(fields(event, "arrival"));
        // as the date input of the quick search page sends it
        arrival.getFields().get(0).setValue("2025-06-02");
        Accreditation accr = new Accreditation();
        accr.setEvent(event);
        accr.setName("i7");
        // Scanning tries barcode, then id, then email; the participant test scans by email.
        accr.assumeScanFields(fields(event, "barcode", "id", "email"));
        // An accreditation sets status to "2", which the accreditation test expects.
        accr.setImpact(statusImpact(event, "2"));
        // an entry on the arrival day whose value was never set
        accr.getImpact().addField(fields(event, "arrival").get(0));
        LeadManagement lead = new LeadManagement();
        lead.setEvent(event);
        lead.setName("i7");
        lead.setCompletion(MaskCompletion.RESET);
        lead.assumeFields(fields(event, "firstname", "lastname", "company"));
        lead.getImpact().assumeFields(fields(event, "notes"));
        // USER fills notes with the logged-in user; the lead test expects DeskLogin.USER there.
        lead.getImpact().getFields().get(0).setValueType(ValueType.USER);
        Action action = new Action();
        action.setEvent(event);
        action.setName("i7");
        action.setRequest(new Notification());
        // %firstname% is filled in per participant, so second's request reads "Note for Ben".
        action.getRequest().setMessage("Note for %firstname%");
        action.getRequest().setSeverity(MessageSeverity.INFO);
        // The request asks for the notes field, which the action call then sends.
        action.getRequest().assumeFields(fields(event, "notes"));
        action.setImpact(statusImpact(event, "2"));
        action.setNotification(new Notification());
        action.getNotification().setMessage("%firstname% %lastname% checked in");
        action.getNotification().setSeverity(MessageSeverity.SUCCESS);
        action.getNotification().setRole(MessageRole.ALERT);
        ActionButton button = new ActionButton();
        button.setEvent(event);
        button.setLabel("Check in");
        button.setAction(actionSrvc.saveAction(action));
        button.setCondition(new Condition());
        button.getCondition().assumeFields(fields(event, "status"));
        // The button only shows while status is "1". After the action sets status "2", the
        // response lists no buttons.
        button.getCondition().getFields().get(0).setValues(List.of("1"));
        button = buttonSrvc.saveActionButton(button);
        buttonId = button.getId();

        Configuration c = new Configuration();
        c.setEvent(event);
        c.setName("i7");
        c.setParticipantConfig(participantConfigSrvc.saveParticipantConfig(pc));
        c.setSearch(searchSrvc.saveSearch(search));
        // The quick searches are saved one by one so that their ids can be kept for the search
        // tests.
        qs = quickSearchSrvc.saveSearch(qs);
        quickSearchId = qs.getId();
        arrival = quickSearchSrvc.saveSearch(arrival);
        arrivalSearchId = arrival.getId();
        c.setQuickSearches(List.of(qs, arrival));
        c.setAccreditation(accreditationSrvc.saveAccreditation(accr));
        c.setLeadManagement(leadSrvc.saveLeadManagement(lead));
        c.setActionButtons(List.of(button));
        // The configuration is stored only after the event is published. Listeners see it before
        // storage, and whatever configuration the event holds afterwards is what gets saved.
        SaveConfigurationEvent save = new SaveConfigurationEvent(this, c);
        ctx.publishEvent(save);
        config = configSrvc.saveConfiguration(save.getConfiguration());
        User user = userSrvc.getUserForClient(DeskLogin.USER);
        // This is the user's only configuration and their default, so the client config lists it
        // first with default true.
        user.setConfigurations(new ArrayList<>(List.of(config)));
        user.setDefaultConfig(config.getId());
        userSrvc.saveUser(user);

        // the same scan fields, listing every hit
        Accreditation listAccr = new Accreditation();
        listAccr.setEvent(event);
        listAccr.setName("i7 list");
        // LIST makes a scan answer a list of hits with a count, instead of a single participant.
        listAccr.setScanBehavior(ScanBehavior.LIST);
        listAccr.assumeScanFields(fields(event, "barcode", "id", "email"));
        Configuration list = new Configuration();
        list.setEvent(event);
        list.setName("i7 list");
        list.setSearch(config.getSearch());
        list.setAccreditation(accreditationSrvc.saveAccreditation(listAccr));
        // This configuration is not given to the user; the scan test passes its id in the config
        // parameter by hand.
        listConfigId = configSrvc.saveConfiguration(list).getId();

        // The token must exist before create runs, because create calls the API with both the
        // bearer and config.
        bearer = DeskLogin.bearer(mvc, "i7-desk");
        first = create("Ida", "Seven", "ida@i7.example");
        second = create("Ben", "Seven", "ben@i7.example");
    }

    /**
     * Keeps the event's fields whose tokens were asked for, ordered as requested. For example,
     * ("company", "firstname") gives company and then firstname. Unknown tokens are simply
     * dropped, so a get(0) on the result throws.
     */
    private List<Field> fields(Event event, String... tokens) {
        List<String> wanted = List.of(tokens);
        return fieldSrvc.getFieldsToEvent(event).stream().filter(f -> wanted.contains(f.getToken()))
                .sorted((a, b) -> wanted.indexOf(a.getToken()) - wanted.indexOf(b.getToken()))
                .collect(Collectors.toList());
    }

    /**
     * A single-field impact that sets status to the given value.
     */
    private Impact statusImpact(Event event, String status) {
        Impact impact = new Impact();
        impact.assumeFields(fields(event, "status"));
        impact.getFields().get(0).setValue(status);
        return impact;
    }

    /**
     * Looks the field up through FieldService on every call, by the event of the shared
     * configuration.
     */
    private long fieldId(String token) {
        return fields(config.getEvent(), token).get(0).getId();
    }

    /** [{"id": field id, "value": value}, ...] from token, value pairs. */
    private String values(String... tokenValues) {
        // Pairs up the arguments. For example, values("company", "New KG") gives [{"id":<company
        // field id>,"value":"New KG"}]. With an odd count, the last token is ignored because the
        // length is halved with integer division.
        return Stream.iterate(0, i -> i + 2).limit(tokenValues.length / 2)
                .map(i -> "{\"id\":" + fieldId(tokenValues[i]) + ",\"value\":\"" + tokenValues[i + 1] + "\"}")
                .collect(Collectors.joining(",", "[", "]"));
    }

    private MockHttpServletRequestBuilder api(MockHttpServletRequestBuilder request) {
        // Every call made through this helper carries the bearer and the shared config id. Calls
        // that need another config, or none, set their headers themselves.
        return request.header("Authorization", bearer).param("config", String.valueOf(config.getId()))
                .contentType(MediaType.APPLICATION_JSON);
    }

    private JsonNode json(MockHttpServletRequestBuilder request) throws Exception {
        // Any status other than 200 fails the test before the body is parsed.
        return new ObjectMapper().readTree(mvc.perform(api(request)).andExpect(status().isOk())
                .andReturn().getResponse().getContentAsString());
    }

    /** The value of the field with the token in a participant or a search result entry. */
    private String value(JsonNode participant, String token) {
        // Participant responses hold "values" and search entries hold "fieldValues". Ids are
        // compared as longs, and a field that is not present gives null.
        for (JsonNode v : participant.has("values") ? participant.get("values") : participant.get("fieldValues")) {
            if (v.get("id").asLong() == fieldId(token)) return v.get("value").textValue();
        }
        return null;
    }

    private int create(String firstname, String lastname, String email) throws Exception {
        // Creates a participant at the company COMPANY and returns the id from the creation
        // response.
        return json(post("/api/participants").content(values("firstname", firstname, "lastname", lastname,
                "company", COMPANY, "email", email))).get("id").asInt();
    }

    @Test
    void clientConfigHoldsTheUsersConfigurationWithItsModulesParts() throws Exception {
        // The prefix points to the first configuration, which is the user's only one.
        String cfg = "$.configurations[0].";
        // The client config needs the bearer only, with no config parameter. The theme's style
        // comes back with the placeholder replaced by the public asset URL.
        mvc.perform(get("/api/clientconfig").header("Authorization", bearer)).andExpect(status().isOk())
                .andExpect(jsonPath(cfg + "id").value(config.getId()))
                .andExpect(jsonPath(cfg + "default").value(true))
                .andExpect(jsonPath(cfg + "event.ventariId").value(12))
                .andExpect(jsonPath(cfg + "participant.fields[*].token", hasItem("firstname")))
                .andExpect(jsonPath(cfg + "search.quickSearches[*].id", hasItem(quickSearchId)))
                .andExpect(jsonPath(cfg + "modules[*].id", hasItem(quickSearchId)))
                .andExpect(jsonPath(cfg + "leadManagement.fields[*].token", hasItem("company")))
                .andExpect(jsonPath(cfg + "theme").value(themeId))
                .andExpect(jsonPath("$.themes[0].style", containsString("/api/public/theme/" + themeId + "/assets/logo.png)")));
    }

    @Test
    void statusTellsWhetherTheEventServerAnswers() throws Exception {
        // With the config parameter the status is OK; with only the bearer it is
        // CONFIGURATION_ERROR.
        mvc.perform(api(get("/api/status"))).andExpect(jsonPath("$.status").value("OK"));
        mvc.perform(get("/api/status").header("Authorization", bearer))
                .andExpect(jsonPath("$.status").value("CONFIGURATION_ERROR"));
    }

    @Test
    void participantIsCreatedLoadedUpdatedCopiedAndScanned() throws Exception {
        // A third participant with another company, so that the company quick search keeps finding
        // only the two from setUp.
        JsonNode created = json(post("/api/participants").content(values("firstname", "Cleo", "lastname", "Seven",
                "company", "Other KG", "email", "cleo@i7.example")));
        int id = created.get("id").asInt();
        assertEquals("Participant created", created.at("/messages/0/title").asText());
        assertEquals("Cleo", value(json(get("/api/participants/" + id)), "firstname"));

        // The PUT sends only the company; the firstname check shows that the values not sent are
        // kept.
        JsonNode updated = json(put("/api/participants/" + id).content(values("company", "New KG")));
        assertEquals("New KG", value(updated, "company"));
        assertEquals("Cleo", value(updated, "firstname"));

        // The copy overrides firstname and email and takes company and lastname from the original.
        JsonNode copy = json(post("/api/participants/" + id + "/copy").content(values("firstname", "Clea", "email", "clea+copy@i7.example")));
        assertEquals("Clea", value(copy, "firstname"));
        assertEquals("New KG", value(copy, "company"));
        assertEquals("Seven", value(copy, "lastname"));

        // The email is the third scan field, and the scan finds Cleo by it.
        assertEquals(id, json(get("/api/participants/scan/cleo@i7.example")).get("id").asInt());
        // an upload with nothing after the comma is saved as no file
        assertNull(value(json(put("/api/participants/" + id).content(values("photo", "data:image/png;base64,"))), "photo"));
        assertEquals(copy.get("id").asInt(), json(get("/api/participants/scan/clea+copy@i7.example")).get("id").asInt());
    }

    /**
     * The second code is 12 followed by the first id zero-padded to ten digits. For example, id 57
     * gives 120000000057. It is scanned with the list configuration, which answers with a count
     * and the hits.
     */
    @Test
    void scanOfALongDigitCodeTriesTheOtherScanFields() throws Exception {
        // starts with the event id, but neither the rest nor the whole code is a participant id
        mvc.perform(api(get("/api/participants/scan/1299999999999"))).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.text").value("No participant was found for the scanned code."));
        // the barcode of the first participant, too long for a participant id
        mvc.perform(get("/api/participants/scan/" + String.format("12%010d", first)).header("Authorization", bearer)
                .param("config", String.valueOf(listConfigId)))
                .andExpect(jsonPath("$.count").value(1)).andExpect(jsonPath("$.participants[0].id").value(first));
    }

    @Test
    void searchPagesAndSortsAndQuickSearchRunsItsValues() throws Exception {
        // The filter in lower case still matches the two setup participants, as the count of 2
        // shows.
        String filter = "[{\"id\":" + fieldId("company") + ",\"value\":\"i7 probe\"}]";
        // With one item per page sorted by firstname ascending, Ben comes first and Ida second.
        // Page 2 therefore holds Ida (first), and the total is 2 pages.
        mvc.perform(api(post("/api/participants/search")).content(filter)
                .param("itemsPerPage", "1").param("currentPage", "2").param("col", "firstname").param("dir", "asc"))
                .andExpect(jsonPath("$.count").value(2))
                .andExpect(jsonPath("$.page.total").value(2))
                .andExpect(jsonPath("$.participants[0].id").value(first));
        // Without itemsPerPage the same request is refused with 400. The same holds for the quick
        // search call below, while the call that passes itemsPerPage succeeds.
        mvc.perform(api(post("/api/participants/search")).content(filter).param("col", "id").param("dir", "asc"))
                .andExpect(status().isBadRequest());
        mvc.perform(api(get("/api/participants/quicksearch/" + quickSearchId)).param("col", "id").param("dir", "asc"))
                .andExpect(status().isBadRequest());
        // Sorted by id descending, the quick search lists second ahead of first.
        mvc.perform(api(get("/api/participants/quicksearch/" + quickSearchId))
                .param("itemsPerPage", "10").param("col", "id").param("dir", "desc"))
                .andExpect(jsonPath("$.count").value(2))
                .andExpect(jsonPath("$.participants[0].id").value(second));
        // participant 1 of the stand-in arrives on 02.06.2025
        mvc.perform(api(get("/api/participants/quicksearch/" + arrivalSearchId))
                .param("itemsPerPage", "10").param("col", "id").param("dir", "asc"))
                .andExpect(jsonPath("$.count").value(1))
                .andExpect(jsonPath("$.participants[0].id").value(1));
        // '&', '=' and '+' of a value reach the event server as they are
        int tom = json(post("/api/participants").content(values("firstname", "Tom", "lastname", "Seven",
                "company", "Tom & Jerry=1+1"))).get("id").asInt();
        // The filter is the exact stored company, so Tom is the one hit.
        filter = "[{\"id\":" + fieldId("company") + ",\"value\":\"Tom & Jerry=1+1\"}]";
        mvc.perform(api(post("/api/participants/search")).content(filter)
                .param("itemsPerPage", "10").param("col", "id").param("dir", "asc"))
                .andExpect(jsonPath("$.count").value(1))
                .andExpect(jsonPath("$.participants[0].id").value(tom));
    }

    @Test
    void accreditationLeadAndActionButtonWriteToTheEventServer() throws Exception {
        // The body carries only the id; the answer shows status "2" and an "Accredited" message.
        JsonNode accredited = json(post("/api/accreditation").content("{\"id\":" + first + "}"));
        assertEquals("2", value(accredited, "status"));
        assertEquals("Accredited", accredited.at("/messages/0/title").asText());

        // The notes value is filled with the user name, not sent by the client.
        JsonNode lead = json(post("/api/leadmanagement").content(values("firstname", "Lou", "lastname", "Lead")));
        assertEquals(DeskLogin.USER, value(json(get("/api/participants/" + lead.get("id").asInt())), "notes"));

        // Second still has status "1", so the button shows with its request text filled in.
        JsonNode shown = json(get("/api/participants/" + second));
        assertEquals("Note for Ben", shown.at("/actionButtons/0/request/text").asText());
        // the client sends the participant back as it got it
        json(post("/api/accreditation").content(shown.toString()));
        // The action stores the notes it asked for and fills both placeholders in the
        // notification. It leaves no buttons, because status is no longer "1".
        JsonNode acted = json(post("/api/participants/" + second + "/action/" + buttonId).content(values("notes", "wheelchair")));
        assertEquals("wheelchair", value(acted, "notes"));
        assertEquals("Ben Seven checked in", acted.at("/messages/0/text").asText());
        assertEquals(0, acted.get("actionButtons").size());
    }

    @Test
    void publicThemeAndDownloadsNeedNoToken() throws Exception {
        // The default theme and its asset are both served without an Authorization header.
        mvc.perform(get("/api/public/theme/default")).andExpect(jsonPath("$.id").value(themeId));
        mvc.perform(get("/api/public/theme/" + themeId + "/assets/logo.png"))
                .andExpect(header().string("Content-Type", "image/png")).andExpect(content().bytes(new byte[] {1, 2, 3}));

        // The photo is set from a data URL on first. A search by email then returns it as a URL,
        // which is fetched without a token.
        json(put("/api/participants/" + first).content(values("photo", "data:image/png;base64,AQID")));
        String filter = "[{\"id\":" + fieldId("email") + ",\"value\":\"ida@i7.example\"}]";
        String url = value(json(post("/api/participants/search").content(filter).param("itemsPerPage", "10")
                .param("col", "id").param("dir", "asc")).at("/participants/0"), "photo");
        mvc.perform(get(URI.create(url))).andExpect(status().isOk()).andExpect(content().bytes(new byte[] {1, 2, 3}));

        // substring(7) strips the seven characters of "Bearer " so that the JWT can be decoded;
        // its vti claim is used to build the download URL.
        String vti = new ObjectMapper().readTree(JwtHelper.decode(bearer.substring(7)).getClaims()).get("vti").asText();
        // The file name holds an umlaut, spaces and a comma. The header encodes them as UTF-8
        // percent escapes: ü as %C3%BC, space as %20, comma as %2C.
        url = downloadTokens.createMailMergeDownloadUrl("http://localhost/", vti, config.getEvent().getId(), "Brief für Ida, 2025", 1,
                new Integer[] {first}, 2);
        mvc.perform(get(URI.create(url))).andExpect(status().isOk())
                .andExpect(header().string("Content-Type", "application/pdf"))
                .andExpect(header().string("Content-Disposition", "attachment; filename*=UTF-8''Brief%20f%C3%BCr%20Ida%2C%202025.pdf"))
                .andExpect(content().string(startsWith("%PDF")));
    }

    @Test
    void unknownParticipantAnswersAnErrorMessage() throws Exception {
        // An id with no participant answers 400 with a DANGER message.
        mvc.perform(api(get("/api/participants/99999"))).andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.severity").value("DANGER"))
                .andExpect(jsonPath("$.text").value("The participant does not exist in Ventari."));
    }
}
