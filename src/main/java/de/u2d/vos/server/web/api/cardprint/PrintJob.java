package de.u2d.vos.server.web.api.cardprint;

import java.util.ArrayList;
import java.util.List;

/**
 * One batch of card print jobs as listed for the client, with one entry per participant.
 */
public class PrintJob {

	private String config;
	private String cardTemplate;
	/**
	 * Creation time, formatted as dd.MM.yyyy HH:mm.
	 */
	private String date;
	private List<PrintJobEntry> entries = new ArrayList<>();

	public String getConfig() {
		return config;
	}
	public void setConfig(String config) {
		this.config = config;
	}
	public String getCardTemplate() {
		return cardTemplate;
	}
	public void setCardTemplate(String cardTemplate) {
		this.cardTemplate = cardTemplate;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public List<PrintJobEntry> getEntries() {
		return entries;
	}
}
