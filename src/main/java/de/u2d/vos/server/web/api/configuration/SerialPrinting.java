/*
 * Serial printing section of a client configuration, holding card templates and documents.
 */
package de.u2d.vos.server.web.api.configuration;

import de.u2d.vos.server.web.api.cardprint.ClientCardTemplate;
import de.u2d.vos.server.web.api.mailmerge.ClientMailMerge;

import java.util.List;

public class SerialPrinting {

	/**
	 * Both lists stay null until set. The card print listener sets cardTemplates only when it has
	 * at least one template.
	 */
	private List<ClientCardTemplate> cardTemplates;
	private List<ClientMailMerge> documents;
	
	public SerialPrinting() {}

	public List<ClientCardTemplate> getCardTemplates() {
		return cardTemplates;
	}
	public void setCardTemplates(List<ClientCardTemplate> cardTemplates) {
		this.cardTemplates = cardTemplates;
	}

	public List<ClientMailMerge> getDocuments() {
		return documents;
	}

	public void setDocuments(List<ClientMailMerge> documents) {
		this.documents = documents;
	}
}
