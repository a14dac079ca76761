/*
 * On each configuration-data build event, it attaches a client lead management to the client
 * configurations whose source configuration has one. The barcode-reader setup is initialised only
 * after the client object is built from the source. The listener is registered under the lead
 * management module condition.
 */
package de.u2d.vos.server.web.api.leadmanagement;

import de.u2d.vos.server.business.leadmanagement.LeadManagement;
import de.u2d.vos.server.business.leadmanagement.LeadManagementService;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.api.configuration.BuildConfigDataEvent;
import de.u2d.vos.server.web.api.configuration.ClientConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@VosModuleConditional(VosModule.LEADMANAGEMENT)
@Component
public class LeadManagementApiListener {

	@Autowired
	LeadManagementService leadManagementSrvc;

	@EventListener
	public void handleBuildConfigDataEvent(BuildConfigDataEvent event) {
		for (ClientConfig clientConfig : event.getConfigData().getConfigurations()) {
			// The client configuration's id selects the matching source configuration. A
			// configuration without lead management is skipped, and its client configuration is
			// left untouched.
			LeadManagement lm = event.getConfiguration(clientConfig.getId()).getLeadManagement();
			if(lm == null) {
				continue;
			}
			// The event's language decides the language of the converted fields.
			ClientLeadManagement clm = new ClientLeadManagement(lm, event.getLanguage());
			// 'l' marks the lead management context of the barcode reader
			clm.initBcrIntegration(lm.getBcrConfig(), 'l');
			clientConfig.setLeadManagement(clm);
		}
	}

}
