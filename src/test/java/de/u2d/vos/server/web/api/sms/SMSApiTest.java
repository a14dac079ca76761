/*
 * Tests SMS sending from the desk API against a gateway served by Stubs.start. In the first test
 * the stub's URL is written into the SMSRestClient bean. The admin then creates an SMS config and
 * links it to a configuration, the desk posts a message, and the test reads back what the stub
 * recorded. The second test links an empty SMS config and expects a 400 response with an
 * explanation.
 */
package de.u2d.vos.server.web.api.sms;

import static de.u2d.vos.server.AdminEvent.admin;
import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import de.u2d.vos.server.AdminEvent;
import de.u2d.vos.server.DeskLogin;
import de.u2d.vos.server.Stubs;
import de.u2d.vos.server.business.event.EventService;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.sms.SMSRestClient;
import de.u2d.vos.server.business.system.SystemService;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URL;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("modules")
class SMSApiTest {

    @Autowired
    MockMvc mvc;
    @Autowired
    SystemService systemSrvc;
    @Autowired
    FieldService fieldSrvc;
    @Autowired
    EventService eventSrvc;
    @Autowired
    SMSRestClient smsClient;

    /**
     * Each call fetches a fresh bearer token for i9-sms and sends the text as a plain-text body.
     * The configuration and number go as parameters, and the participant is always 1. The "+" in
     * the text is later checked to arrive unchanged.
     */
    private ResultActions send(String config, String number) throws Exception {
        return mvc.perform(post("/api/sms/send").header("Authorization", DeskLogin.bearer(mvc, "i9-sms"))
                .param("config", config).param("participant", "1").param("number", number)
                .contentType(MediaType.TEXT_PLAIN).content("Welcome, 2+3"));
    }

    @Test
    void adminConfiguresSmsAndTheDeskSendsOneWhileSendingIsOff() throws Exception {
        String gateway = Stubs.start("sms");
        // The field is set by reflection on the shared Spring bean, so later requests from this
        // client go to the stub's URL.
        ReflectionTestUtils.setField(smsClient, "gatewayUrl", gateway);
        MockHttpSession session = AdminEvent.session(mvc, systemSrvc, "i9-sms");
        // AdminEvent.id takes the new SMS config's id from the admin response. The fields
        // parameter gets whatever AdminEvent.field returns for "notes".
        String sms = AdminEvent.id(mvc.perform(admin(post("/admin/ec/sms/new"), session)
                .param("name", "SMS").param("gatewayKey", "gw-key").param("route", "DIRECTPLUS")
                .param("reference", "i9").param("fields", AdminEvent.field(fieldSrvc, eventSrvc, session, "notes"))
                .param("save", "save")));

        send(AdminEvent.configuration(mvc, session, "smsConfig", sms), "+4915100000009").andExpect(status().isOk())
                .andExpect(jsonPath("$.messages[0].text").value("Sending is switched off: the SMS has only been checked by the gateway, not sent."));
        JsonNode sent = null;
        // The stub's recorded messages are read from its messages URL, and the loop keeps the last
        // one sent to this number. If none matches, sent stays null and the assertion below
        // throws.
        for (JsonNode m : new ObjectMapper().readTree(new URL(gateway + "messages")))
            sent = "+4915100000009".equals(m.get("to").asText()) ? m : sent;
        assertThat(sent.get("message").asText()).isEqualTo("Welcome, 2+3");
        // The route, posted as DIRECTPLUS, reaches the gateway in lowercase. Debug is 1, which
        // goes with the reply that sending is switched off.
        assertThat(sent.get("route").asText()).isEqualTo("directplus");
        assertThat(sent.get("debug").asText()).isEqualTo("1");
    }

    @Test
    void withoutAnSmsConfigNothingIsSent() throws Exception {
        MockHttpSession session = AdminEvent.session(mvc, systemSrvc, "i9-sms");
        // An empty id leaves the configuration without an SMS config, so the send is rejected with
        // 400 and the reason is in $.text.
        send(AdminEvent.configuration(mvc, session, "smsConfig", ""), "015100000010").andExpect(status().isBadRequest())
                .andExpect(jsonPath("$.text").value("No SMS configuration with a gateway key exists."));
    }
}
