/*
 * Contributes the current event's mail merge configurations when a LoadConfigurationComponentEvent
 * is published. The handler asks MailMergeService for the configurations of the event's current
 * event id and adds that list to the event under the MAILMERGE key.
 */
package de.u2d.vos.server.web.admin.mailmerge;

import de.u2d.vos.server.business.mailmerge.MailMergeService;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.admin.configuration.ConfigurationComponentKey;
import de.u2d.vos.server.web.admin.configuration.LoadConfigurationComponentEvent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@VosModuleConditional(VosModule.MAILMERGE)
@Component
public class MailMergeAdminListener {
	
	@Autowired
	MailMergeService mailMergeSrvc;
	
	@EventListener
	public void handleLoadConfigurationComponentEvent(LoadConfigurationComponentEvent event) {
		// The list is added as the service returns it; no sorting happens here.
		event.add(ConfigurationComponentKey.MAILMERGE, mailMergeSrvc.getMailMergeConfigsToEvent(event.getCurrentEventId()));
	}
}
