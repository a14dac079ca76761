/*
 * Fills in participant data while other code publishes build events. For configuration data, each
 * client configuration whose Configuration has a participant setup gets a ParticipantConfig
 * holding its fields. Each of those fields is first passed through its own BuildClientField event
 * so that further listeners can adjust it. For a participant build, upload values that are meant
 * for download are swapped for download URLs built from the event's context.
 */
package de.u2d.vos.server.web.api.participant;

import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.field.FieldType;
import de.u2d.vos.server.business.field.UploadFieldType;
import de.u2d.vos.server.business.participant.ParticipantConfigField;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.api.configuration.BuildConfigDataEvent;
import de.u2d.vos.server.web.api.configuration.ClientConfig;
import de.u2d.vos.server.web.api.download.DownloadTokenProvider;
import de.u2d.vos.server.web.api.field.BuildClientField;
import de.u2d.vos.server.web.api.field.ClientField;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * Component listening to config data and participant build events in order to add the
 * participant configuration and to merge download urls into the {@link ClientParticipant} instance.
 */
@VosModuleConditional(VosModule.PARTICIPANT)
@Component
public class ParticipantApiListener {

	@Autowired ApplicationEventPublisher eventPblshr;
	
	@Autowired DownloadTokenProvider downloadTokenPrvdr;
	
	@EventListener
	public void handleBuildConfigDataEvent(BuildConfigDataEvent event) {
		for (ClientConfig clientConfig : event.getConfigData().getConfigurations()) {
			Configuration c = event.getConfiguration(clientConfig.getId());
			// Configurations without a participant setup get no participant data, and their
			// config-button setting is left unchanged.
			if (c.getParticipantConfig() == null) continue;
			
			
			ParticipantConfig participantConfig = new ParticipantConfig();
			participantConfig.initBcrIntegration(c.getParticipantConfig().getBcrConfig(), 'p');
			
			for (ParticipantConfigField pcf : c.getParticipantConfig().getFields()) {
				ClientField cf = new ClientField(pcf, event.getLanguage());
				BuildClientField buildEvent = new BuildClientField(this, cf, c);
				eventPblshr.publishEvent(buildEvent);
				// The field is read back from the event after publishing, so whatever listeners
				// left there is what gets added, in the configured order.
				participantConfig.getFields().add(buildEvent.getClientField());
			}
			
			clientConfig.setConfigButtons(c.getParticipantConfig().isConfigButtons());
			clientConfig.setParticipant(participantConfig);
		}
	}
	
	@EventListener
	public void handleBuildParticipantEvent(BuildParticipantEvent event) {
		if (event.getConfig().getParticipantConfig() == null) return;
		
		// For each upload field whose read mode is DOWNLOAD, every field value with the same id
		// and a non-null value becomes a download URL built from the base URL, the token id, the
		// event id, the participant id and the field's remote id; null values stay null. This runs
		// during publishing, before the event's replaceUploadValues.
		event.getConfig().getParticipantConfig().getFields().stream()
			.filter(pf -> pf.getField().isType(FieldType.UPLOAD) && UploadFieldType.DOWNLOAD.equals(pf.getUploadRead()))
			.forEach(pf -> event.getParticipant().getFieldValues().stream()
					.filter(f -> pf.getField().getId() == f.getId() && f.getValue() != null)
					.forEach(f -> f.setValue(downloadTokenPrvdr.createFieldDownloadUrl(
							event.getBaseUrl(), 
							event.getVti(), 
							event.getConfig().getEvent().getId(), 
							event.getParticipant().getId(), 
							pf.getField().getVentariId()))))
			;
	}
	
}
