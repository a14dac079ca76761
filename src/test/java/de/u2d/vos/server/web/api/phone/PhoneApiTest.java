/*
 * Tests the desk's phone endpoint through the admin setup pages. The call helper creates a phone
 * device with a TAPI line name, a TAPI phone configuration with prefix "0" and a configuration
 * containing it. It then posts a call as the desk while sun.arch.data.model is set to "32". The
 * first two tests tell a dialled line apart from an unknown one: the dialled number is read from
 * captured standard output, and the unknown line by its 400 message. The third builds an HREF
 * configuration and reads the link the participant API adds to a field.
 */
package de.u2d.vos.server.web.api.phone;

import static de.u2d.vos.server.AdminEvent.admin;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import de.u2d.phone.TapiPhone;
import de.u2d.vos.server.AdminEvent;
import de.u2d.vos.server.DeskLogin;
import de.u2d.vos.server.business.event.EventService;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.system.SystemService;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * OutputCaptureExtension supplies the CapturedOutput parameter that the first test reads the
 * dialled number from.
 */
@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("modules")
@ExtendWith(OutputCaptureExtension.class)
class PhoneApiTest {

    @Autowired
    MockMvc mvc;
    @Autowired
    SystemService systemSrvc;
    @Autowired
    FieldService fieldSrvc;
    @Autowired
    EventService eventSrvc;

    /**
     * The phone's line as the admin enters it on the equipment page, a TAPI phone configuration and
     * the desk's call, on a Java that counts as 32-bit, as TAPI needs.
     */
    private ResultActions call(String line) throws Exception {
        // A fresh admin session is opened for "i9-phone" on every call, so each call adds new
        // equipment and configurations.
        MockHttpSession session = AdminEvent.session(mvc, systemSrvc, "i9-phone");
        // systemName holds the TAPI line name, so passing TapiPhone.LINE gives a line that TAPI
        // knows, and any other name one it does not.
        String phone = AdminEvent.id(mvc.perform(admin(post("/admin/a/equipment/phone/new"), session)
                .param("name", "Desk " + line).param("systemName", line).param("save", "save")));
        String phoneConfig = AdminEvent.id(mvc.perform(admin(post("/admin/ec/phone/new"), session)
                .param("name", "TAPI").param("type", "TAPI").param("phone", phone).param("prefix", "0").param("save", "save")));
        String config = AdminEvent.configuration(mvc, session, "phoneConfig", phoneConfig);
        // setProperty returns the previous value, which the finally block writes back so that the
        // "32" does not outlive the request.
        String dataModel = System.setProperty("sun.arch.data.model", "32");
        try {
            return mvc.perform(post("/api/phone/call").header("Authorization", DeskLogin.bearer(mvc, "i9-phone"))
                    .param("config", config).param("number", "+49 (30) 123"));
        } finally {
            System.setProperty("sun.arch.data.model", dataModel);
        }
    }

    @Test
    void adminConfiguresATapiPhoneAndTheDeskCallsANumber(CapturedOutput output) throws Exception {
        call(TapiPhone.LINE).andExpect(status().isOk()).andExpect(jsonPath("$.messages").isEmpty());
        // prefix 0, then +49 as 0049
        assertTrue(output.getOut().contains("call 0004930123 on '" + TapiPhone.LINE + "'"));
    }

    @Test
    void aPhoneThatTapiDoesNotKnowIsNotCalled() throws Exception {
        // An unknown line name makes the call fail with status 400 and this message.
        call("Gone line").andExpect(status().isBadRequest()).andExpect(jsonPath("$.text").value("The call could not be made."));
    }

    @Test
    void aLinkConfigurationWithoutSuffixLinksTheParticipantsPhoneField() throws Exception {
        MockHttpSession session = AdminEvent.session(mvc, systemSrvc, "i9-phone");
        String company = AdminEvent.field(fieldSrvc, eventSrvc, session, "company");
        String phoneConfig = AdminEvent.id(mvc.perform(admin(post("/admin/ec/phone/new"), session)
                .param("name", "Link").param("type", "HREF").param("prefix", "tel:").param("fields", company).param("save", "save")));
        String participantConfig = AdminEvent.id(mvc.perform(admin(post("/admin/ec/participant/new"), session)
                .param("name", "Company").param("fields[0].id.field.id", company).param("save", "save")));
        // The configuration combines the participant and phone configurations, so the participant
        // API knows which fields get a link.
        String config = AdminEvent.id(mvc.perform(admin(post("/admin/ec/configuration/new"), session).param("name", "Link")
                .param("participantConfig", participantConfig).param("phoneConfig", phoneConfig).param("save", "save")));
        // The jsonPath filter picks the field value whose id is the company field. Its phoneHref
        // is expected to be "tel:" followed by the stored company value, with nothing after it.
        mvc.perform(get("/api/participants/1").header("Authorization", DeskLogin.bearer(mvc, "i9-phone")).param("config", config))
                .andExpect(jsonPath("$.fieldValues[?(@.id == " + company + ")].phoneHref").value("tel:Muster GmbH"));
    }
}
