package de.u2d.vos.server.ventari.dto;

/**
 * A value of a participant, named by the token of its field.
 */
public class TokenValue {

	// -------------------- Attributes --------------------

	protected String token;

	protected String value;

	// -------------------- Constructors --------------------

	public TokenValue() {

	}

	public TokenValue(String token, String value) {
		this.token = token;
		this.value = value;
	}

	// -------------------- Getters & Setters --------------------

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
