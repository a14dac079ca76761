/*
 * Contributes the current event's lead management configurations when a
 * LoadConfigurationComponentEvent is published. The handler asks LeadManagementService for the
 * configurations of the event's current event id and adds that list to the event under the
 * LEADMANAGEMENT key.
 */
package de.u2d.vos.server.web.admin.leadmanagement;

import de.u2d.vos.server.business.leadmanagement.LeadManagementService;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.admin.configuration.ConfigurationComponentKey;
import de.u2d.vos.server.web.admin.configuration.LoadConfigurationComponentEvent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@VosModuleConditional(VosModule.LEADMANAGEMENT)
@Component
public class LeadManagementAdminListener {
	
	@Autowired
	LeadManagementService leadManagementSrvc;
	
	@EventListener
	public void handleLoadConfigurationComponentEvent(LoadConfigurationComponentEvent event) {
		// The list is added as the service returns it; no sorting happens here.
		event.add(ConfigurationComponentKey.LEADMANAGEMENT, leadManagementSrvc.getLeadManagementsToEvent(event.getCurrentEventId()));
	}
}
