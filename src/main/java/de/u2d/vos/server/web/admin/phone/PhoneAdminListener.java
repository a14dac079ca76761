/*
 * Contributes the current event's phone configurations to a configuration-loading event under the
 * PHONE key, so the publisher of LoadConfigurationComponentEvent gets them without depending on
 * this module; the bean is only registered when the PHONE module condition holds.
 */
package de.u2d.vos.server.web.admin.phone;

import de.u2d.vos.server.business.phone.PhoneConfigService;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.admin.configuration.ConfigurationComponentKey;
import de.u2d.vos.server.web.admin.configuration.LoadConfigurationComponentEvent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
@VosModuleConditional(VosModule.PHONE)
public class PhoneAdminListener {
	
	@Autowired
	PhoneConfigService phoneConfigSrvc;
	
	@EventListener
	public void handleLoadConfigurationComponentEvent(LoadConfigurationComponentEvent event) {
		// The event id comes from the event itself, not from the session, and the service is
		// queried anew on every event.
		event.add(ConfigurationComponentKey.PHONE, 
				phoneConfigSrvc.getPhoneConfigsToEvent(event.getCurrentEventId()));
	}

}
