package de.u2d.vos.server.web.admin.configuration;

import static de.u2d.vos.server.AdminEvent.admin;
import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;

import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.configuration.ConfigurationService;
import de.u2d.vos.server.business.configuration.ModuleActivation;
import de.u2d.vos.server.AdminEvent;
import de.u2d.vos.server.DeskLogin;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.event.EventService;
import de.u2d.vos.server.business.quicksearch.QuickSearch;
import de.u2d.vos.server.business.quicksearch.QuickSearchService;
import de.u2d.vos.server.business.system.SystemService;

import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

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

    String name = "i5-" + UUID.randomUUID();

    Event event(String name) {
        Event e = new Event();
        e.setSystem(DeskLogin.system(systemSrvc, "i5-configurations"));
        e.setName(name);
        return eventSrvc.saveEvent(e);
    }

    MockHttpServletRequestBuilder page(String path, Event current) {
        return admin(post("/admin/ec/configuration/" + path), current);
    }

    List<String> names(Event e) {
        return configurationSrvc.getConfigurationsToEvent(e.getId()).stream().map(Configuration::getName)
                .sorted().collect(Collectors.toList());
    }

    /** The quick search ids of the configuration's desk-menu rows. */
    List<Integer> quickSearchRows(int configurationId) {
        return configurationSrvc.getConfiguration(configurationId).getModuleActivations().stream()
                .map(ModuleActivation::getQuickSearchId).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /** The request with the desk-menu row of a quick search after the seven module rows, as the form posts it. */
    MockHttpServletRequestBuilder quickSearchRow(MockHttpServletRequestBuilder request, int quickSearchId) {
        return request.param("moduleActivations[7].type", "QUICKSEARCH").param("moduleActivations[7].quickSearchId", "" + quickSearchId);
    }

    @Test
    void configurationIsRefusedWithoutNameAndCreatedAndCopiedWithNoModuleOn() throws Exception {
        Event e = event(name);
        mvc.perform(page("new", e).param("name", "").param("save", ""))
                .andExpect(content().string(containsString("Please enter a name.")));
        mvc.perform(quickSearchRow(page("new", e), 7).param("name", name).param("idleTimeout", "30").param("save", ""))
                .andExpect(flash().attributeExists("alertSuccess"));
        Configuration c = configurationSrvc.getConfigurationsToEvent(e.getId()).get(0);
        assertEquals(30, c.getIdleTimeout());

        String copy = AdminEvent.id(mvc.perform(quickSearchRow(page(c.getId() + "/copy", e), 7).param("id", "" + c.getId())
                .param("event", "" + e.getId()).param("name", name + " copy").param("save", "")));
        mvc.perform(page(c.getId() + "/copy", e).param("id", "" + c.getId()).param("event", "" + e.getId()).param("name", "").param("save", ""))
                .andExpect(content().string(containsString("Please enter a name.")));
        assertEquals(List.of(name, name + " copy"), names(e));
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
        mvc.perform(quickSearchRow(page("new", other), qsId).param("quickSearches", "" + qsId).param("name", name).param("save", ""));
        int id = configurationSrvc.getConfigurationsToEvent(other.getId()).get(0).getId();

        mvc.perform(page("insert", current).param("events[0].id", "" + other.getId())
                .param("events[0].configurations[0].id", "" + id)
                .param("events[0].configurations[0].checked", "true")
                .param("events[0].components[QUICKSEARCH][0].id", "" + qsId)
                .param("events[0].components[QUICKSEARCH][0].checked", "true"))
                .andExpect(flash().attributeExists("alertSuccess"));
        assertEquals(List.of(name), names(current));
        Configuration inserted = configurationSrvc.getConfigurationsToEvent(current.getId()).get(0);
        assertEquals(id, inserted.getOriginalId());
        // the inserted menu row names the quick search cloned into the current event
        assertEquals(List.of(quickSearchSrvc.getQuickSearchesToEvent(current.getId()).get(0).getId()), quickSearchRows(inserted.getId()));
    }
}
