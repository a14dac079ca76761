/*
 * When the participant module is active, this bean answers each configuration-load event by adding
 * that event's creations under the CREATION key. The creations are fetched by the event's current
 * event id.
 */
package de.u2d.vos.server.web.admin.creation;

import de.u2d.vos.server.business.creation.CreationService;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.admin.configuration.ConfigurationComponentKey;
import de.u2d.vos.server.web.admin.configuration.LoadConfigurationComponentEvent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@VosModuleConditional(VosModule.PARTICIPANT)
@Component
public class CreationAdminListener {

    @Autowired
    CreationService creationSrvc;

    @EventListener
    public void handleLoadConfigurationComponentEvent(LoadConfigurationComponentEvent event) {
        // The id comes from the event object, not from any session, so the listener works for
        // whichever event the loader is building its components for.
        event.add(ConfigurationComponentKey.CREATION,
                creationSrvc.getCreationsToEvent(event.getCurrentEventId()));
    }
}
