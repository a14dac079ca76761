package de.u2d.vos.server;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import de.u2d.vos.server.business.system.SystemService;
import de.u2d.vos.server.business.system.VentariSystem;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.springframework.test.web.servlet.MockMvc;

/**
 * Logs the desk client in as it does itself: a system that points at the event-server stand-in,
 * then POST /oauth/token with the password grant of the client vos-client.
 * Seeded user of stubs/ventari/data.json: vos / vos-desk-2025.
 */
public final class DeskLogin {

    public static final String USER = "vos";
    public static final String PASSWORD = "vos-desk-2025";
    /** Basic header of the client vos-client, which has no secret. */
    public static final String CLIENT = "Basic dm9zLWNsaWVudDo=";

    private DeskLogin() {}

    /** A system named by the token, pointing at the stand-in (saved once). */
    public static VentariSystem system(SystemService systemSrvc, String token) {
        return systemSrvc.findSystemForAuthentication(token).orElseGet(() -> {
            VentariSystem system = new VentariSystem();
            system.setName(token);
            system.setToken(token);
            system.setUrl(Stubs.start("ventari"));
            return systemSrvc.saveSystem(system);
        });
    }

    /** "Bearer ..." for the given system token. */
    public static String bearer(MockMvc mvc, String systemToken) throws Exception {
        String body = mvc.perform(post("/oauth/token").header("Authorization", CLIENT)
                .param("grant_type", "password").param("username", USER).param("password", PASSWORD)
                .param("systemToken", systemToken))
                .andReturn().getResponse().getContentAsString();
        return "Bearer " + new ObjectMapper().readTree(body).get("access_token").asText();
    }
}
