/*
 * Exercises the desk client's token endpoint and the scheduled token cleanup against the full
 * application. The login tests first make sure a system with the token desk-system exists, then
 * post to /oauth/token through the token helper. A password grant must yield a token that
 * /api/clientconfig accepts, its refresh token must yield another accepted token, and a wrong
 * password must yield 400 with invalid_grant. The cleanup test checks that removeExpiredTokens is
 * registered as a scheduled task, then calls it directly on one expired and one valid token.
 */
package de.u2d.vos.server.infrastructure.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import de.u2d.vos.server.DeskLogin;
import de.u2d.vos.server.business.system.SystemService;
import de.u2d.vos.server.business.ventaritoken.VentariTokenService;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

@SpringBootTest
@AutoConfigureMockMvc
class DeskLoginTest {

    @Autowired MockMvc mvc;
    @Autowired SystemService systemSrvc;
    @Autowired VentariTokenService ventariTokenSrvc;
    @Autowired ScheduledTaskHolder scheduledTasks;

    @Test
    void passwordGrantGivesATokenForTheApiAndRefreshGivesANewOne() throws Exception {
        // DeskLogin.system saves a system only when none is found for the token, so both login
        // tests share the same one.
        DeskLogin.system(systemSrvc, "desk-system");
        JsonNode login = json(token("password", "username", DeskLogin.USER, "password", DeskLogin.PASSWORD,
                "systemToken", "desk-system"));
        api(login);
        // The refresh grant sends only the refresh token from the first answer, with no user,
        // password or systemToken.
        api(json(token("refresh_token", "refresh_token", login.get("refresh_token").asText())));
    }

    @Test
    void wrongPasswordGetsNoToken() throws Exception {
        DeskLogin.system(systemSrvc, "desk-system");
        token("password", "username", DeskLogin.USER, "password", "wrong", "systemToken", "desk-system")
                .andExpect(status().isBadRequest()).andExpect(jsonPath("$.error").value("invalid_grant"));
    }

    @Test
    void scheduledCleanUpRemovesExpiredVentariTokens() {
        // The task is matched by its string form ending in the class and method name, so renaming
        // either breaks this check.
        assertTrue(scheduledTasks.getScheduledTasks().stream()
                .anyMatch(t -> t.toString().endsWith("VentariTokenService.removeExpiredTokens")));
        long now = System.currentTimeMillis();
        // One token expired a second ago and one expires in a minute; only the second may survive
        // the cleanup and still resolve to its access token "new".
        String expired = ventariTokenSrvc.createToken("cleanup", "x", "old", "r", new Date(now - 1000));
        String valid = ventariTokenSrvc.createToken("cleanup", "x", "new", "r", new Date(now + 60000));
        ventariTokenSrvc.removeExpiredTokens();
        assertNull(ventariTokenSrvc.getAccessToken(expired));
        assertEquals("new", ventariTokenSrvc.getAccessToken(valid));
    }

    private ResultActions token(String grantType, String... params) throws Exception {
        var request = post("/oauth/token").header("Authorization", DeskLogin.CLIENT).param("grant_type", grantType);
        // params holds name/value pairs read two at a time; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < params.length; i += 2) {
            request.param(params[i], params[i + 1]);
        }
        return mvc.perform(request);
    }

    private JsonNode json(ResultActions result) throws Exception {
        // Status 200 is asserted before parsing, so a refused grant fails here rather than on a
        // missing field later.
        return new ObjectMapper().readTree(result.andExpect(status().isOk()).andReturn().getResponse().getContentAsString());
    }

    private void api(JsonNode token) throws Exception {
        // A missing access_token makes get return null and asText throw NullPointerException.
        mvc.perform(get("/api/clientconfig").header("Authorization", "Bearer " + token.get("access_token").asText()))
                .andExpect(status().isOk());
    }
}
