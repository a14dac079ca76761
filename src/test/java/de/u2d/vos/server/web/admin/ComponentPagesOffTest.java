/*
 * Without the modules profile, each module page under /admin/ec must answer 404, and the admin
 * home page must not link to it. The home page is loaded once. Each link is checked with its
 * closing quote, so a longer path with the same prefix, such as actionbutton after action, doesn't
 * count as a match.
 */
package de.u2d.vos.server.web.admin;

import static de.u2d.vos.server.AdminEvent.ADMIN;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/** Without a licence the module pages of the event configuration are absent. */
@SpringBootTest
@AutoConfigureMockMvc
class ComponentPagesOffTest {

    @Autowired
    MockMvc mvc;

    @Test
    void modulePagesAreAbsentWithoutLicence() throws Exception {
        String home = mvc.perform(get("/admin").with(ADMIN)).andReturn().getResponse().getContentAsString();
        for (String page : new String[] {"participant", "creation", "search", "quicksearch", "accreditation",
                "leadmanagement", "action", "actionbutton", "rule"}) {
            // Every page name in the list gets both checks, so adding a module page here requires
            // both the 404 and the absent link.
            mvc.perform(get("/admin/ec/" + page).with(ADMIN)).andExpect(status().isNotFound());
            assertThat(home, not(containsString("/admin/ec/" + page + "\"")));
        }
    }
}
