/*
 * Adds SMS information to objects built for the client when the SMS module is enabled, by
 * listening to Spring build events. Field events mark a client field as SMS-relevant. Participant
 * events and search entry events both attach SMSData, built by one shared helper from the
 * configuration's SMS settings and the participant's values.
 */
package de.u2d.vos.server.web.api.sms;

import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.sms.SMSConfig;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.util.TokenReplacer;
import de.u2d.vos.server.ventari.ParticipantValueMap;
import de.u2d.vos.server.web.api.field.BuildClientField;
import de.u2d.vos.server.web.api.field.ClientField;
import de.u2d.vos.server.web.api.participant.BuildParticipantEvent;
import de.u2d.vos.server.web.api.search.BuildParticipantSearchEntryEvent;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@VosModuleConditional(VosModule.SMS)
@Component
public class SMSApiListener {

    @EventListener
    public void handleBuildClientField(BuildClientField event) {
        Configuration c = event.getConfiguration();
        if (c.getSmsConfig() != null) {
            ClientField cf = event.getClientField();
            // The flag is written only when the configuration has an SMS config; otherwise the
            // client field is left as it was built.
            cf.setSms(c.getSmsConfig().getFields().stream().anyMatch(sf -> sf.getId() == cf.getId()));
        }
    }

    /**
     * Returns null when the SMS config is missing or inactive, so the participant or entry carries
     * no SMS data. The message draft is null when no message is configured; otherwise its tokens
     * are filled from the participant's values.
     */
    private SMSData createSMSData(SMSConfig sc, ParticipantValueMap valueMap) {
        if (sc != null && sc.isActive()) {
            String smsMessage = sc.hasMessage() ? TokenReplacer.replace(sc.getMessage(), valueMap) : null;
            return new SMSData(sc.getSenderId(), smsMessage);
        }
        return null;
    }

    @EventListener
    public void handleBuildParticipantEvent(BuildParticipantEvent event) {
        event.getParticipant().setSms(createSMSData(event.getConfig().getSmsConfig(), event.getValueMap()));
    }

    @EventListener
    public void handleBuildParticipantSearchEntryEvent(BuildParticipantSearchEntryEvent event) {
        event.getEntry().setSms(createSMSData(event.getConfig().getSmsConfig(), event.getValueMap()));
    }
}
