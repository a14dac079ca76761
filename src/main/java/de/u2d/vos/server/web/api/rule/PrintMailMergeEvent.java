/*
 * Spring application event that asks for a mail merge document to be printed for one participant.
 * RuleApiListener publishes it for a matching rule whose mail merge should be printed. It passes
 * the printer's system name and the mail merge's Ventari id, so the event holds plain ids and
 * names rather than the rule itself.
 */
package de.u2d.vos.server.web.api.rule;

import de.u2d.vos.server.business.configuration.Configuration;

import org.springframework.context.ApplicationEvent;

/**
 * Indicates that the mail merge with the given template should be printed for the given participant.
 */
public class PrintMailMergeEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	private int participantId;

	private String printerName;

	private int mailMergeId;

	private Configuration config;

	private String language;

	public PrintMailMergeEvent(int participantId, String printerName, int mailMergeId, Configuration config, String language, Object source) {
		super(source);
		this.participantId = participantId;
		this.printerName = printerName;
		this.mailMergeId = mailMergeId;
		this.config = config;
		this.language = language;
	}

	public int getParticipantId() {
		return participantId;
	}

	public String getPrinterName() {
		return printerName;
	}

	public int getMailMergeId() {
		return mailMergeId;
	}

	public Configuration getConfig() {
		return config;
	}

	public String getLanguage() {
		return language;
	}

}
