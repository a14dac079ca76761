/*
 * Runs without the "modules" profile and checks two things: a call without a token is refused, and
 * the participant call is not mapped even for a caller with a valid token.
 */
package de.u2d.vos.server.web.api;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import de.u2d.vos.server.DeskLogin;
import de.u2d.vos.server.business.system.SystemService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

/**
 * Without a licence no module's calls exist; without a token no call is answered.
 */
@SpringBootTest
@AutoConfigureMockMvc
class ApiWithoutModulesTest {

    @Autowired MockMvc mvc;
    @Autowired SystemService systemSrvc;

    @Test
    void missingTokenIsRefusedAndModuleCallsAreAbsent() throws Exception {
        // There is no Authorization header at all, so the answer is 401.
        mvc.perform(get("/api/clientconfig")).andExpect(status().isUnauthorized());

        // DeskLogin sets up a system for the desk login and then gets a bearer token for it.
        DeskLogin.system(systemSrvc, "i7-plain");
        String bearer = DeskLogin.bearer(mvc, "i7-plain");
        // The request is authorized, yet the participant path answers 404.
        mvc.perform(get("/api/participants/1").param("config", "1").header("Authorization", bearer))
                .andExpect(status().isNotFound());
    }
}
