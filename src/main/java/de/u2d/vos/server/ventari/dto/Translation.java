/*
 * One text value paired with an iso2 key, the entry type that TranslationList stores and searches.
 * The no-argument constructor with setters allows field-by-field construction; the two-argument
 * one is used by addTranslation.
 */
package de.u2d.vos.server.ventari.dto;

public class Translation {

	// -------------------- Attributes --------------------

	private String value;

	private String iso2;

	// -------------------- Constructors --------------------

	public Translation() {

	}

	public Translation(String value, String iso2) {
		this.value = value;
		this.iso2 = iso2;
	}

	// -------------------- Getters & Setters --------------------

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getIso2() {
		return iso2;
	}

	public void setIso2(String iso2) {
		this.iso2 = iso2;
	}
}
