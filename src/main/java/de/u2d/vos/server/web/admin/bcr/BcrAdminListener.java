/*
 * On each LoadConfigurationComponentEvent, registers the BCR key with a fresh empty list; it is
 * tied to the CARDSCAN module through its annotation and loads no stored BCR configurations.
 */
package de.u2d.vos.server.web.admin.bcr;

import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.admin.configuration.ConfigurationComponentKey;
import de.u2d.vos.server.web.admin.configuration.LoadConfigurationComponentEvent;

import java.util.ArrayList;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@VosModuleConditional(VosModule.CARDSCAN)
@Component
public class BcrAdminListener {

	@EventListener
	public void handleLoadConfigurationComponentEvent(LoadConfigurationComponentEvent event) {
		event.add(ConfigurationComponentKey.BCR, new ArrayList<>());
	}

}
