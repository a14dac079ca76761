/*
 * Drives the signature pad through a full cycle over HTTP. First an admin saves the pad settings
 * and uploads a standby image through the admin pages; both steps share one MockHttpSession. Then
 * a desk system logs in and drives the pad API with a bearer token, which must be stored in the
 * field before pad is called. Each pad response reports the current status and the next allowed
 * actions, so the calls must come in the order start, confirm, retry, confirm.
 */
package de.u2d.vos.server.web.api.signature;

import static de.u2d.vos.server.AdminEvent.admin;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;

import de.u2d.vos.server.DeskLogin;
import de.u2d.vos.server.business.system.SystemService;

import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("modules")
class SignaturePadApiTest {

    @Autowired
    MockMvc mvc;
    @Autowired
    SystemService systemSrvc;

    String bearer;

    /**
     * A null action reads the pad state by GET. Any other action is posted as a path segment, so
     * "start" posts to /api/signature-pad/start.
     */
    private ResultActions pad(String action) throws Exception {
        return mvc.perform((action == null ? get("/api/signature-pad") : post("/api/signature-pad/" + action))
                .header("Authorization", bearer));
    }

    @Test
    void adminSetsADisclaimerAndAStandbyImageAndTheDeskTakesASignature() throws Exception {
        MockHttpSession session = new MockHttpSession();
        mvc.perform(admin(post("/admin/a/signature-pad"), session).param("id", "1").param("disclaimer", "I agree.")
                .param("imageType", "GIF").param("dpi", "100").param("penWidth", "2").param("save", "save"))
                .andExpect(model().attribute("alertSuccess", "The signature pad settings have been saved."));
        // These bytes are decoded from Base64 and uploaded as the standby image with content type
        // image/png.
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAAAAAA6fptVAAAACklEQVR4nGP4DwABAQEAWk1v8QAAAABJRU5ErkJggg==");
        mvc.perform(admin(multipart("/admin/a/signature-pad/standby"), session)
                .file(new MockMultipartFile("uploadImage", "standby.png", "image/png", png)).param("upload", "upload"))
                .andExpect(model().attributeDoesNotExist("alertError"));

        // The system named i9-sign is set up through SystemService before a bearer token is
        // fetched for it.
        DeskLogin.system(systemSrvc, "i9-sign");
        bearer = DeskLogin.bearer(mvc, "i9-sign");
        pad(null).andExpect(jsonPath("$.status").value("INACTIVE")).andExpect(jsonPath("$.actions[0]").value("START"));
        pad("start").andExpect(jsonPath("$.status").value("SHOW_DISCLAIMER")).andExpect(jsonPath("$.disclaimer").value("I agree."));
        pad("confirm").andExpect(jsonPath("$.status").value("SHOW_SIGNATURE"));
        // After retry the test checks only how many actions are offered, which is three.
        pad("retry").andExpect(jsonPath("$.actions.length()").value(3));
        // The second confirm ends the cycle at INACTIVE. It returns the signature as a GIF data
        // URL, matching the imageType GIF that the admin saved.
        pad("confirm").andExpect(jsonPath("$.status").value("INACTIVE"))
                .andExpect(jsonPath("$.signature", startsWith("data:image/gif;base64,R0lGOD")));
        pad("start");
        // Cancelling right after start returns the pad to INACTIVE, and the response no longer
        // carries a disclaimer.
        pad("cancel").andExpect(jsonPath("$.status").value("INACTIVE")).andExpect(jsonPath("$.disclaimer").doesNotExist());
    }
}
