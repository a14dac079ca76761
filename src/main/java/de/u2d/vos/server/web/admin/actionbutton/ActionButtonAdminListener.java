/*
 * Contributes the current event's action buttons to the shared configuration-component collection.
 * When a LoadConfigurationComponentEvent is published, the listener asks ActionButtonService for
 * the buttons of the event's current id and adds them under the ACTIONBUTTON key.
 */
package de.u2d.vos.server.web.admin.actionbutton;

import de.u2d.vos.server.business.actionbutton.ActionButtonService;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.admin.configuration.ConfigurationComponentKey;
import de.u2d.vos.server.web.admin.configuration.LoadConfigurationComponentEvent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@VosModuleConditional(VosModule.ACTIONBUTTON)
@Component
public class ActionButtonAdminListener {

	@Autowired
	ActionButtonService actionButtonSrvc;
	
	@EventListener
	public void handleLoadConfigurationComponentEvent(LoadConfigurationComponentEvent event) {
		// The list is added as the service returns it; no sorting happens here, unlike on the list
		// page.
		event.add(ConfigurationComponentKey.ACTIONBUTTON, actionButtonSrvc.getActionButtonsToEvent(event.getCurrentEventId()));
	}

}
