/*
 * Adds the current event's rules to configuration loading. When a LoadConfigurationComponentEvent
 * is published, the listener looks up the rules for the event's current event id and adds them
 * under the RULE key. The listener is only a bean when the RULE module condition holds.
 */
package de.u2d.vos.server.web.admin.rule;

import de.u2d.vos.server.business.rule.RuleService;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.admin.configuration.ConfigurationComponentKey;
import de.u2d.vos.server.web.admin.configuration.LoadConfigurationComponentEvent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@VosModuleConditional(VosModule.RULE)
@Component
public class RuleAdminListener {

    @Autowired RuleService ruleSrvc;

    @EventListener
    public void handleLoadConfigurationComponentEvent(LoadConfigurationComponentEvent event) {
        // The list is added as the service returns it, with no sorting here.
        event.add(ConfigurationComponentKey.RULE, ruleSrvc.getRulesToEvent(event.getCurrentEventId()));
    }

}
