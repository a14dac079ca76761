/*
 * Lists the fixed modules a configuration can switch on, each paired with a camel-case string key
 * that value() returns.
 */
package de.u2d.vos.server.business.configuration;

public enum ConfigModule {
	SCAN("scan"),
	CODE("code"),
	SEARCH("search"), 
	CREATION("creation"), 
	LEADMANAGEMENT("leadManagement"), 
	SERIALPRINTING("serialPrinting"), 
	PRINTSTATUS("printStatus"),
	QUICKSEARCHES("quickSearches");

	private String value;

	ConfigModule(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}
}
