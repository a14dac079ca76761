/*
 * Checks the admin form login against the full application. A correct login must authenticate as
 * admin and redirect to /admin, and the page loaded with that session must link to /admin/e/event.
 * A wrong password must stay unauthenticated and return to the login page with an error flag, and
 * an anonymous /admin request must be redirected to the login page.
 */
package de.u2d.vos.server;

import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestBuilders.formLogin;
import static org.springframework.security.test.web.servlet.response.SecurityMockMvcResultMatchers.authenticated;
import static org.springframework.security.test.web.servlet.response.SecurityMockMvcResultMatchers.unauthenticated;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class AdminLoginTest {

    @Autowired
    MockMvc mvc;

    @Test
    void adminLogsInThroughTheFormAndSeesTheNavigation() throws Exception {
        // The session comes from the login request so that the next request carries the same
        // security context; without it, /admin would redirect to the login page instead of
        // answering 200.
        MockHttpSession session = (MockHttpSession) mvc.perform(formLogin("/admin/login").user("admin").password("admin"))
                .andExpect(authenticated().withUsername("admin"))
                .andExpect(redirectedUrl("/admin"))
                .andReturn().getRequest().getSession();

        mvc.perform(get("/admin").session(session))
                .andExpect(status().isOk())
                .andExpect(content().string(Matchers.containsString("/admin/e/event")));
    }

    @Test
    void wrongPasswordIsRefused() throws Exception {
        mvc.perform(formLogin("/admin/login").user("admin").password("wrong"))
                .andExpect(unauthenticated())
                .andExpect(redirectedUrl("/admin/login?error"));
        // No session is sent here, so the request is anonymous; this redirect is expected as an
        // absolute URL, while the failed form login above expects a relative one.
        mvc.perform(get("/admin")).andExpect(redirectedUrl("http://localhost/admin/login"));
    }
}
