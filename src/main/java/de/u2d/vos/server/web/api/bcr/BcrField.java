package de.u2d.vos.server.web.api.bcr;

/**
 * One scanned value for a business field; the label is in the requested language.
 */
public class BcrField {

	private long id;
	private String label;
	private String value;

	public BcrField(long id, String label, String value) {
		this.id = id;
		this.label = label;
		this.value = value;
	}

	public long getId() {
		return id;
	}
	public String getLabel() {
		return label;
	}
	public String getValue() {
		return value;
	}
}
