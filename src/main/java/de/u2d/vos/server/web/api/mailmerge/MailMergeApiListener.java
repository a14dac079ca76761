/*
 * Handles three application events for the mail-merge module, turning each assigned document into
 * an id-and-description pair. While client configuration data is built, it lists the assigned
 * documents under serial printing. While a participant is built, it attaches the same document
 * list to that participant. When a print mail-merge event arrives, it sends that one participant
 * to the named printer asynchronously.
 */
package de.u2d.vos.server.web.api.mailmerge;

import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.mailmerge.MailMergeAssignment;
import de.u2d.vos.server.business.mailmerge.MailMergeConfig;
import de.u2d.vos.server.business.mailmerge.MailMergeService;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.ventari.api.VentariClient;
import de.u2d.vos.server.ventari.api.rest.VentariRestClient;
import de.u2d.vos.server.web.api.AuthenticationFacade;
import de.u2d.vos.server.web.api.configuration.BuildConfigDataEvent;
import de.u2d.vos.server.web.api.configuration.ClientConfig;
import de.u2d.vos.server.web.api.configuration.SerialPrinting;
import de.u2d.vos.server.web.api.participant.BuildParticipantEvent;
import de.u2d.vos.server.web.api.rule.PrintMailMergeEvent;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@VosModuleConditional(VosModule.MAILMERGE)
@Component
public class MailMergeApiListener {
	
	@Autowired
	MailMergeService mailMergeSrvc;
	@Autowired
	AuthenticationFacade authFcd;
	
	@EventListener
	public void handleBuildConfigDataEvent(BuildConfigDataEvent event) {
		for (ClientConfig clientConfig : event.getConfigData().getConfigurations()) {
			Configuration c = event.getConfiguration(clientConfig.getId());
			if(c.getMailMergeConfig() == null) {
				continue;
			}
			// Assignment order is kept, and the same document assigned twice appears twice.
			List<ClientMailMerge> documents = c.getMailMergeConfig().getAssignments().stream()
				.map(MailMergeAssignment::getMailMerge)
				.map(mm -> new ClientMailMerge(mm.getId(), mm.getDescription()))
				.collect(Collectors.toList());
			// With no assigned documents, serial printing is neither created nor changed for this
			// configuration.
			if(documents.isEmpty()) {
				continue;
			}
			
			// An existing SerialPrinting is reused, so only its document list is replaced.
			if(clientConfig.getSerialPrinting() == null) {
				clientConfig.setSerialPrinting(new SerialPrinting());
			}
			clientConfig.getSerialPrinting().setDocuments(documents);
		}
	}

	/**
	 * Order 1 places this listener before participant listeners with higher order values. Unlike
	 * the config build, an empty assignment list still sets an empty document list on the
	 * participant.
	 */
	@EventListener
	@Order(1)
	public void handleBuildParticipantEvent(BuildParticipantEvent event) {
		MailMergeConfig mmConfig = event.getConfig().getMailMergeConfig();
		if(mmConfig == null) {
			return;
		}
		event.getParticipant().setDocuments(
			mmConfig.getAssignments().stream()
				.map(MailMergeAssignment::getMailMerge)
				.map(mm -> new ClientMailMerge(mm.getId(), mm.getDescription()))
				.collect(Collectors.toList())
		);
	}
	
	@EventListener
	public void handlePrintMailMergeEvent(PrintMailMergeEvent event) {
		// A new client is built for each event, for the configuration's event, authenticated with
		// the current bearer token.
		VentariRestClient vrc = new VentariClient.Builder().forEvent(event.getConfig().getEvent())
				.withAuth(authFcd.getBearerToken()).build();
		// The language id follows the print endpoint's rule: 2 for English in any case, otherwise
		// 1, including when the language is null.
		this.mailMergeSrvc.printMailMergeAsync(vrc, event.getPrinterName(), event.getConfig().getEvent().getVentariId(), event.getMailMergeId(), new Integer[] { event.getParticipantId() },
				(event.getLanguage() != null && event.getLanguage().equalsIgnoreCase("EN")) ? 2 : 1);
	}

}
