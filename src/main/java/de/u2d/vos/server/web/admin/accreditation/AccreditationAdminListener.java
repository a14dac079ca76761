/*
 * Handles the load-configuration-component event by adding, under the ACCREDITATION key, the
 * accreditations the accreditation service returns for the event's current event id, so
 * accreditations appear among the event's configuration components.
 */
package de.u2d.vos.server.web.admin.accreditation;

import de.u2d.vos.server.business.accreditation.AccreditationService;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.admin.configuration.ConfigurationComponentKey;
import de.u2d.vos.server.web.admin.configuration.LoadConfigurationComponentEvent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@VosModuleConditional(VosModule.ACCREDITATION)
@Component
public class AccreditationAdminListener {

	@Autowired
	AccreditationService accreditationSrvc;

	@EventListener
	public void handleLoadConfigurationComponentEvent(LoadConfigurationComponentEvent event) {
		// The service's list is handed to the event unchanged, so an event without accreditations
		// still gets an entry, holding whatever that call returns.
		event
		.add(ConfigurationComponentKey.ACCREDITATION, accreditationSrvc.getAccreditationsToEvent(event.getCurrentEventId()));
	}

}
