/*
 * Connects card printing to other parts of the API through Spring application events. While client
 * configuration data is being built, it attaches the assigned card templates to each client
 * configuration's serial printing section. It does the same for the participant being built. When
 * a print card event arrives, it queues a job for a single participant. Only id/name pairs
 * (ClientCardTemplate) are exposed to the client, never the template entities.
 */
package de.u2d.vos.server.web.api.cardprint;

import de.u2d.vos.server.business.cardtemplate.CardTemplateService;
import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.print.CardPrintConfig;
import de.u2d.vos.server.business.print.PrintExecutor;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.api.AuthenticationFacade;
import de.u2d.vos.server.web.api.configuration.BuildConfigDataEvent;
import de.u2d.vos.server.web.api.configuration.ClientConfig;
import de.u2d.vos.server.web.api.configuration.SerialPrinting;
import de.u2d.vos.server.web.api.participant.BuildParticipantEvent;
import de.u2d.vos.server.web.api.rule.PrintCardEvent;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@VosModuleConditional(VosModule.CARDPRINT)
@Component
public class CardPrintApiListener {

	@Autowired
	AuthenticationFacade authFcd;
	@Autowired
	PrintExecutor printExecutor;
	@Autowired
	CardTemplateService templateSrvc;
	
	/**
	 * Add the card templates to the {@link SerialPrinting serial printing} configuration
	 */
	@EventListener
	public void handleBuildConfigDataEvent(BuildConfigDataEvent event) {
		// The id of each client config is used to get back the matching business Configuration
		// that the event indexed by id.
		for (ClientConfig clientConfig : event.getConfigData().getConfigurations()) {
			Configuration c = event.getConfiguration(clientConfig.getId());
			// Configurations without a card print setup get no serial printing change.
			if (c.getCardPrintConfig() == null) {
				continue;
			}
			// Assignment order is kept, so templates appear to the client in the same order as the
			// assignments.
			List<ClientCardTemplate> templates = c.getCardPrintConfig()
					.getAssignments().stream()
					.map( cpa -> cpa.getCardTemplate() )
					.map( ct -> new ClientCardTemplate(ct.getId(), ct.getName()) )
					.collect(Collectors.toList());
			// When the list is empty, serialPrinting is left as it was. A null section is not
			// replaced with an empty one.
			if (templates.isEmpty()) {
				continue;
			}
			// The section is created lazily, and an existing one is reused so its other settings,
			// such as documents, stay in place.
			if (clientConfig.getSerialPrinting() == null) {
				clientConfig.setSerialPrinting(new SerialPrinting());
			}
			clientConfig.getSerialPrinting().setCardTemplates(templates);
		}
	}

	/**
	 * Add the card templates to the participant
	 */
	@EventListener
	@Order(1)
	public void handleBuildParticipantEvent(BuildParticipantEvent event) {
		// The participant is left unchanged when the event's configuration has no card print
		// setup.
		CardPrintConfig cpc = event.getConfig().getCardPrintConfig();
		if (cpc == null) {
			return;
		}
		// @Order(1) places this handler early among the ordered listeners of the participant build
		// event.
		List<ClientCardTemplate> templates = cpc.getAssignments().stream()
				.map( cpa -> cpa.getCardTemplate() )
				.map( ct -> new ClientCardTemplate(ct.getId(), ct.getName()) )
				.collect(Collectors.toList());
		// Any card template list already on the participant is replaced.
		event.getParticipant().setCardTemplates(templates);
	}

	/**
	 * Print card for participant
	 */
	@EventListener
	public void handlePrintCardEvent(PrintCardEvent event) {
		// The single participant id is wrapped in a one-element array so the same executor method
		// serves the bulk print endpoint. The user and token come from the current request's
		// authentication.
		printExecutor.addCardPrintJob(event.getConfig(), event.getCardTemplate(), 
				new Integer[] {event.getParticipantId()},
				authFcd.getUser().getLogin(),
				authFcd.getBearerToken(),
				event.getLanguage());
	}
}
