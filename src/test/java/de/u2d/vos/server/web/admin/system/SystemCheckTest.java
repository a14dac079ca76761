/*
 * Runs the admin system check for one system, first with the right password and then with a wrong
 * one. check posts the user, the password and event 12 to the system's check path, then applies
 * the given matcher to the checks list in the "checkForm" model.
 */
package de.u2d.vos.server.web.admin.system;

import static de.u2d.vos.server.AdminEvent.ADMIN;
import static org.hamcrest.Matchers.everyItem;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasProperty;
import static org.hamcrest.Matchers.is;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import de.u2d.vos.server.DeskLogin;
import de.u2d.vos.server.business.system.SystemService;

import org.hamcrest.Matcher;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class SystemCheckTest {

    @Autowired MockMvc mvc;
    @Autowired SystemService systemSrvc;

    @Test
    void checksPassWithTheRightPasswordAndFailWithAWrongOne() throws Exception {
        int id = DeskLogin.system(systemSrvc, "check-system").getId();
        // With the right password, every check in the list has passed.
        check(id, DeskLogin.PASSWORD, everyItem(hasProperty("passed", is(true))));
        // With a wrong password, at least one check reports "Status 401", the HTTP code for
        // unauthorized.
        check(id, "wrong", hasItem(hasProperty("info", is("Status 401"))));
    }

    private void check(int id, String password, Matcher<?> checks) throws Exception {
        // The {id} template variable is filled from id.
        mvc.perform(post("/admin/a/system/{id}/check", id)
                .with(ADMIN)
                .param("user", DeskLogin.USER).param("password", password).param("eventId", "12").param("check", "check"))
                .andExpect(model().attribute("checkForm", hasProperty("checks", checks)));
    }
}
