/*
 * Fills in the creation part of each client configuration when a BuildConfigDataEvent is
 * published, and is registered only when the participant module is active. For every client config
 * it looks up the matching configuration by id and skips it if that has no creation. Otherwise it
 * builds a ClientCreation from the creation's BCR config and from its fields, rendered in the
 * event's language.
 */
package de.u2d.vos.server.web.api.creation;

import de.u2d.vos.server.business.creation.Creation;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.api.configuration.BuildConfigDataEvent;
import de.u2d.vos.server.web.api.configuration.ClientConfig;
import de.u2d.vos.server.web.api.field.ClientField;

import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@VosModuleConditional(VosModule.PARTICIPANT)
@Component
public class CreationApiListener {

	@EventListener
	public void handleBuildConfigDataEvent(BuildConfigDataEvent event) {
		for (ClientConfig clientConfig : event.getConfigData().getConfigurations()) {
			Creation creation = event.getConfiguration(clientConfig.getId())
				.getCreation();
			// No ClientCreation is set on a client config whose configuration has no creation.
			if (creation == null) continue;

			ClientCreation clientCreation = new ClientCreation();
			clientCreation.initBcrIntegration(creation.getBcrConfig(), 'c');
			// Fields are copied in the creation's own order into the new, initially empty
			// FieldList.
			creation.getFields()
				.forEach(cf -> clientCreation.getFields()
					.add(new ClientField(cf, event.getLanguage())));

			clientConfig.setCreation(clientCreation);

		}
	}

}
