/*
 * Adds phone information to what the client gets when the phone module is active. It listens for
 * three build events: it marks a client field as a phone field when its id is in the phone
 * configuration's field list. For a full participant or a search entry, it sets a phone link on
 * the values of those fields when the configuration type is HREF. Without a phone configuration
 * each handler leaves the event unchanged.
 */
package de.u2d.vos.server.web.api.phone;

import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.phone.PhoneConfig;
import de.u2d.vos.server.business.phone.PhoneConfigType;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.api.field.BuildClientField;
import de.u2d.vos.server.web.api.field.ClientField;
import de.u2d.vos.server.web.api.participant.BuildParticipantEvent;
import de.u2d.vos.server.web.api.participant.ParticipantFieldValue;
import de.u2d.vos.server.web.api.search.BuildParticipantSearchEntryEvent;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@VosModuleConditional(VosModule.PHONE)
@Component
public class PhoneApiListener {
    @EventListener
    public void handleBuildClientField(BuildClientField event) {
        Configuration c = event.getConfiguration();
        if (c.getPhoneConfig() != null) {
            ClientField cf = event.getClientField();
            // A field whose id is not in the phone field list is set to false, not left as it was.
            cf.setPhone(
                    c.getPhoneConfig().getFields().stream()
                            .anyMatch(pf -> pf.getId() == cf.getId())
            );
        }
    }

    @EventListener
    public void handleBuildParticipantEvent(BuildParticipantEvent event) {
        PhoneConfig pc = event.getConfig().getPhoneConfig();
        // With no phone fields configured no value can match, so the loop is skipped.
        if (
                // do nothing because there is no valid phone config
                pc == null
                        || pc.getFields().isEmpty()
        ) {
            // there is no phone config
            return;
        }
        for (ParticipantFieldValue pf : event.getParticipant().getFieldValues()) {
            boolean isPhoneField = pc.getFields().stream()
                    .anyMatch(pcf -> pcf.getId() == pf.getId());
            // The type is checked for each value, so with a type other than HREF the loop runs but
            // sets no link.
            if (isPhoneField && PhoneConfigType.HREF.equals(pc.getType())) {
                // We configured a hypertext reference for phone numbers
                pf.setPhoneHref(pc.createPhoneHref(pf.getValue()));
            }
        }
    }

    @EventListener
    public void handleBuildParticipantSearchEntryEvent(BuildParticipantSearchEntryEvent event) {
        PhoneConfig pc = event.getConfig().getPhoneConfig();
        // Unlike the participant handler, the type is checked once here, before any loop.
        if (
                // do nothing because there is no valid phone config
                pc == null
                        || pc.getFields().isEmpty()
                        || !PhoneConfigType.HREF.equals(pc.getType())
        ) {
            // there is no phone config with hypertext references
            return;
        }
        for (Field phoneField : pc.getFields()) {
            for (ParticipantFieldValue pfv : event.getEntry().getValues()) {
                // Null or empty values are skipped, so a blank number in a search entry gets no
                // link.
                if (pfv.getId() == phoneField.getId() && pfv.getValue() != null && !pfv.getValue().isEmpty()) {
                    pfv.setPhoneHref(pc.createPhoneHref(pfv.getValue()));
                }
            }
        }
    }
}
