/*
 * Creates, edits and deletes systems through the admin system form, then checks the rule that
 * tokens are unique and the list page. form builds the post with a name, a local url, a token and
 * a client timeout of 0. create adds the save button, expects a success flash, and returns the new
 * id through AdminEvent.id. Tokens are derived from a random UUID, so that runs do not collide.
 */
package de.u2d.vos.server.web.admin.system;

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
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest
@AutoConfigureMockMvc
class SystemPageTest {

    @Autowired
    MockMvc mvc;

    /**
     * JUnit creates a new instance for each test method, so each test gets a fresh UUID.
     */
    String token = UUID.randomUUID().toString();

    MockHttpServletRequestBuilder form(String path, String name, String token) {
        return post("/admin/a/system/" + path).with(ADMIN).param("name", name).param("url", "http://localhost/")
                .param("token", token).param("clientTimeout", "0");
    }

    String create(String name, String token) throws Exception {
        return id(mvc.perform(form("new", name, token).param("save", ""))
                .andExpect(flash().attributeExists("alertSuccess")));
    }

    @Test
    void systemsAreCreatedEditedAndDeleted() throws Exception {
        String a = create("i3 System A", token + "a");
        String b = create("i3 System B", token + "b");
        // System C reuses a's token. The form comes back with the error code
        // system.error.token.used on the token field of "ventariSystem".
        mvc.perform(form("new", "i3 System C", token + "a").param("save", ""))
                .andExpect(model().attributeHasFieldErrorCode("ventariSystem", "token", "system.error.token.used"));

        // The edit posts to b's own path with its id. Its success message is a model attribute on
        // the re-rendered page, whereas create and delete redirect with a flash attribute.
        mvc.perform(form(b, "i3 System B2", token + "b").param("id", b).param("save", ""))
                .andExpect(model().attributeExists("alertSuccess"));
        // Deleting a frees its token, so the list must no longer show it.
        mvc.perform(form(a, "i3 System A", token + "a").param("id", a).param("delete", ""))
                .andExpect(flash().attributeExists("alertSuccess"));

        // The list shows b's token and its new name, not a's token, and marks the system link as
        // active.
        mvc.perform(get("/admin/a/system").with(ADMIN))
                .andExpect(content().string(containsString("href=\"/admin/a/system\" class=\"active\"")))
                .andExpect(content().string(containsString(token + "b")))
                .andExpect(content().string(containsString(">i3 System B2<")))
                .andExpect(content().string(not(containsString(token + "a"))));
    }
}
