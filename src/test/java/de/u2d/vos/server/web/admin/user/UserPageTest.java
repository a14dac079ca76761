/*
 * Creates, renames and deletes admin users through the user form, checks that logins must be
 * unique, then checks the list page. create posts only a login with save, expects a success flash,
 * and returns the new id through AdminEvent.id. Logins carry a random prefix, so that runs do not
 * collide.
 */
package de.u2d.vos.server.web.admin.user;

import static de.u2d.vos.server.AdminEvent.ADMIN;
import static de.u2d.vos.server.AdminEvent.id;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.not;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.flash;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class UserPageTest {

    @Autowired
    MockMvc mvc;

    /**
     * JUnit creates a new instance per test, so each test gets a fresh login prefix.
     */
    String login = "i3-" + UUID.randomUUID();

    String create(String login) throws Exception {
        return id(mvc.perform(post("/admin/a/user/new").with(ADMIN).param("login", login).param("save", ""))
                .andExpect(flash().attributeExists("alertSuccess")));
    }

    @Test
    void usersAreCreatedEditedAndDeleted() throws Exception {
        String a = create(login + "a");
        String b = create(login + "b");
        // A second user with a's login is refused with the error code user.error.login.used on the
        // login field.
        mvc.perform(post("/admin/a/user/new").with(ADMIN).param("login", login + "a").param("save", ""))
                .andExpect(model().attributeHasFieldErrorCode("user", "login", "user.error.login.used"));

        // The rename posts to b's path with its id; success shows as a model attribute on the
        // re-rendered page.
        mvc.perform(post("/admin/a/user/" + b).with(ADMIN).param("id", b).param("login", login + "b2").param("save", ""))
                .andExpect(model().attributeExists("alertSuccess"));
        // a is deleted; the delete ends in a redirect with a success flash.
        mvc.perform(post("/admin/a/user/" + a).with(ADMIN).param("id", a).param("login", login + "a").param("delete", ""))
                .andExpect(flash().attributeExists("alertSuccess"));

        // The list shows b under its new login, not a, and marks the user link as active.
        mvc.perform(get("/admin/a/user").with(ADMIN))
                .andExpect(content().string(containsString("href=\"/admin/a/user\" class=\"active\"")))
                .andExpect(content().string(containsString(">" + login + "b2<")))
                .andExpect(content().string(not(containsString(">" + login + "a<"))));
    }
}
