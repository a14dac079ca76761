/*
 * Registered only when the PARTICIPANT module condition holds. On each
 * LoadConfigurationComponentEvent it adds the participant configs of the event's current event id
 * under the PARTICIPANT component key.
 */
package de.u2d.vos.server.web.admin.participant;

import de.u2d.vos.server.business.participant.ParticipantConfigService;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.admin.configuration.ConfigurationComponentKey;
import de.u2d.vos.server.web.admin.configuration.LoadConfigurationComponentEvent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@VosModuleConditional(VosModule.PARTICIPANT)
@Component
public class ParticipantAdminListener {

    @Autowired
    ParticipantConfigService participantConfigSrvc;

    @EventListener
    public void handleLoadConfigurationComponentEvent(LoadConfigurationComponentEvent event) {
        event.add(ConfigurationComponentKey.PARTICIPANT, participantConfigSrvc.getParticipantConfigsToEvent(event.getCurrentEventId()));
    }

}
