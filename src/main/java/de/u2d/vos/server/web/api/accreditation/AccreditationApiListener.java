/*
 * Adds accreditation settings to the client configuration data while it is being assembled, and
 * only when the accreditation module is active. It reacts to each BuildConfigDataEvent and mutates
 * the ClientConfig objects that the event holds in place.
 */
package de.u2d.vos.server.web.api.accreditation;

import de.u2d.vos.server.business.accreditation.Accreditation;
import de.u2d.vos.server.business.accreditation.ScanBehavior;
import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.api.configuration.BuildConfigDataEvent;
import de.u2d.vos.server.web.api.configuration.ClientConfig;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@VosModuleConditional(VosModule.ACCREDITATION)
@Component
public class AccreditationApiListener {

	@EventListener
	public void handleBuildConfigDataEvent(BuildConfigDataEvent event) {
		for (ClientConfig clientConfig : event.getConfigData().getConfigurations()) {
			// Looks up the full Configuration behind each client config by its id through the
			// event.
			Configuration c = event.getConfiguration(clientConfig.getId());
			Accreditation accreditation = c.getAccreditation();
			// Configurations without accreditation settings keep their client config values
			// unchanged.
			if(accreditation == null) continue;
			// Direct accreditation is true only when the scan behavior is ACCREDITATION, and a
			// null behavior gives false.
			clientConfig.setDirectAccreditation(ScanBehavior.ACCREDITATION.equals(accreditation.getScanBehavior()));
			if(accreditation.getOnScreenKeyboard() != null) {
				// The keyboard setting is sent as its enum constant name, and a null setting
				// leaves the client value as it is.
				clientConfig.setOnScreenKeyboard(accreditation.getOnScreenKeyboard().name());
			}
		}
	}

}
