/*
 * Adds the current event's SMS configurations to the admin configuration overview: on each
 * LoadConfigurationComponentEvent it fetches them by the event's current event id and adds them
 * under the SMS key.
 */
package de.u2d.vos.server.web.admin.sms;

import de.u2d.vos.server.business.sms.SMSConfigService;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.admin.configuration.ConfigurationComponentKey;
import de.u2d.vos.server.web.admin.configuration.LoadConfigurationComponentEvent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@VosModuleConditional(VosModule.SMS)
@Component
public class SMSAdminListener {

	@Autowired
	SMSConfigService smsConfigSrvc;
	
	/**
	 * Spring calls this for every published LoadConfigurationComponentEvent while this bean is
	 * registered.
	 */
	@EventListener
	public void handleLoadConfigurationComponentEvent(LoadConfigurationComponentEvent event){
		event.add(ConfigurationComponentKey.SMS, smsConfigSrvc.getSMSConfigsToEvent(event.getCurrentEventId()));
	}

}
