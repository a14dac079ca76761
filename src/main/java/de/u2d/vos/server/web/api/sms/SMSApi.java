/*
 * Sends an SMS for a participant under a given configuration and, after a successful send, writes
 * impact values back to that participant in the external system. The handler loads the
 * configuration and rejects one without an SMS config or gateway key. It then sends through
 * SMSRestClient and maps the gateway's result code to an error key, accepting only "100". When an
 * impact is configured it updates the participant, and finally it returns a localized success
 * modal.
 */
package de.u2d.vos.server.web.api.sms;

import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.configuration.ConfigurationService;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.impact.ImpactService;
import de.u2d.vos.server.business.sms.SMSRestClient;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.ventari.api.rest.VentariRestClient;
import de.u2d.vos.server.ventari.dto.Participant;
import de.u2d.vos.server.ventari.dto.TokenValueList;
import de.u2d.vos.server.web.api.AbstractApiController;
import de.u2d.vos.server.web.api.ApiController;
import de.u2d.vos.server.web.api.ApiMapping;
import de.u2d.vos.server.web.api.DefaultApiResponse;
import de.u2d.vos.server.web.api.Message;
import de.u2d.vos.server.web.api.error.ApiException;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@VosModuleConditional(VosModule.SMS)
@ApiController
@RequestMapping(ApiMapping.SMS)
public class SMSApi extends AbstractApiController {

    @Autowired
    ConfigurationService configurationSrvc;

    @Autowired
    FieldService fieldSrvc;

    @Autowired
    ImpactService impactSrvc;

    @Autowired
    SMSRestClient rc;

    @PostMapping("send")
    public DefaultApiResponse send(
        @RequestParam("config") Integer configId,
        @RequestParam("participant") Integer participantId,
        @RequestParam("number") String number,
        @RequestBody String message,
        Locale locale
    ) {
        Configuration config = configurationSrvc.getConfiguration(configId);
        // Sending needs an SMS config with a gateway key; without one the request fails before any
        // message is sent.
        if (config.getSmsConfig() == null ||
            config.getSmsConfig().getGatewayKey() == null) {
            throw new ApiException("sms.smsconfig.not-found");
        }
        String result = rc.sendSMS(config, message, number);
        // Each code in this list has its own message key; for example, "40" becomes
        // "sms.result.40". Any other code except "100" falls through to the generic error below.
        if (Arrays.asList("10", "20", "30", "31", "40", "50", "60", "70", "71", "80").contains(result)) {
            throw new ApiException("sms.result." + result);
        }
        if (!result.equals("100")) {
            throw new ApiException("sms.result.error");
        }
        // The impact update runs only after the result check has passed, so a rejected send leaves
        // the participant unchanged. Impact values arrive keyed by field id and are re-keyed to
        // that field's token before the update.
        if (config.getSmsConfig().getImpact() != null) {
            VentariRestClient vc = getVentariClient(config);
            Participant participant = vc.loadParticipant(participantId);
            final TokenValueList impactValues = new TokenValueList();
            // The impact computation receives the configured impact, the current user's login and
            // the participant's present values as a map.
            impactSrvc.getImpactValues(
                config.getSmsConfig().getImpact(),
                authFcd.getUser().getLogin(),
                Optional.of(participant.getValues().toMap())
            ).entrySet().forEach(entry -> {
	            impactValues.putVal(fieldSrvc.getFieldById(entry.getKey()).getToken(), entry.getValue());
            });
            participant = vc.updateParticipant(participantId, impactValues);
        }
        String msgKeyText = "api.sms.result.success";
        // When sending is deactivated in the SMS config, the request still ends with a success
        // message, but with the variant key "api.sms.result.success.deactivated".
        if (!config.getSmsConfig().isSendingActive()) {
            msgKeyText += ".deactivated";
        }
        return new DefaultApiResponse().addMessage(Message.build()
            .success()
            .title(msg.get("api.sms.title", locale))
            .text(msg.get(msgKeyText, locale))
            .modal());
    }
}
