/*
 * Spring application event that asks for one card template to be printed for one participant. It
 * carries the participant id, the template, the configuration and the language, plus the
 * publishing source. RuleApiListener publishes it when a matching rule prints immediately and the
 * template has JSON.
 */
package de.u2d.vos.server.web.api.rule;

import de.u2d.vos.server.business.cardtemplate.CardTemplate;
import de.u2d.vos.server.business.configuration.Configuration;

import org.springframework.context.ApplicationEvent;

/**
 * Indicates that the cards with the given template should be printed for the given participant.
 */
public class PrintCardEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	private int participantId;

	private CardTemplate cardTemplate;

	private Configuration config;

	private String language;

	public PrintCardEvent(int participantId, CardTemplate cardTemplate, Configuration config, String language, Object source) {
		super(source);
		this.participantId = participantId;
		this.cardTemplate = cardTemplate;
		this.config = config;
		this.language = language;
	}

	public int getParticipantId() {
		return participantId;
	}

	public CardTemplate getCardTemplate() {
		return cardTemplate;
	}

	public Configuration getConfig() {
		return config;
	}

	public String getLanguage() {
		return language;
	}

}
