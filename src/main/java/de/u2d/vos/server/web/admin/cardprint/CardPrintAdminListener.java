/*
 * Adds the current event's card print configurations to the configuration overview when the
 * CARDPRINT module is active. Each time a LoadConfigurationComponentEvent is published, the
 * handler looks up the configs for the event's current event id and adds them under the CARDPRINT
 * key.
 */
package de.u2d.vos.server.web.admin.cardprint;

import de.u2d.vos.server.business.print.CardPrintConfigService;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.admin.configuration.ConfigurationComponentKey;
import de.u2d.vos.server.web.admin.configuration.LoadConfigurationComponentEvent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * This listener will provide the card print configs of the current event to the configuration manager.
 */
@Component
@VosModuleConditional(VosModule.CARDPRINT)
public class CardPrintAdminListener
{

    @Autowired
    CardPrintConfigService cardPrintConfigSrvc;

    @EventListener
    public void handleLoadConfigurationComponentEvent(LoadConfigurationComponentEvent event)
    {
        // The service is queried again on every publication, so the list matches the configs
        // stored at that moment.
        event.add(
            ConfigurationComponentKey.CARDPRINT,
            cardPrintConfigSrvc.getCardPrintConfigsToEvent(event.getCurrentEventId()));
    }

}
