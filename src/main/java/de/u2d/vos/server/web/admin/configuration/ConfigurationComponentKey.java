/*
 * Lists the kinds of configuration component, and ties each one to the admin URL path of its
 * editor page. LoadConfigurationComponentEvent.add keys its map by the constant's name(), not by
 * this link.
 */
package de.u2d.vos.server.web.admin.configuration;

public enum ConfigurationComponentKey {

	PARTICIPANT("/admin/ec/participant"),
	CREATION("/admin/ec/creation"),
	SEARCH("/admin/ec/search"),
	QUICKSEARCH("/admin/ec/quicksearch"),
	ACCREDITATION("/admin/ec/accreditation"),
	LEADMANAGEMENT("/admin/ec/leadmanagement"),
	ACTIONBUTTON("/admin/ec/actionbutton"),
	RULE("/admin/ec/rule"),
	CARDPRINT("/admin/ec/cardprint"),
	MAILMERGE("/admin/ec/mailmerge"),
	BCR("/admin/ec/bcr"),
	PHONE("/admin/ec/phone"),
	SMS("/admin/ec/sms");

	
	private String link;

	
	private ConfigurationComponentKey(String link) {
		this.link = link;
	}

	
	/**
	 * Returns the path given to the constructor. For example, SMS yields /admin/ec/sms.
	 */
	public String getLink() {
		return link;
	}
}
