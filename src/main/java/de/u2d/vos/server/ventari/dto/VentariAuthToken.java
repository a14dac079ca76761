package de.u2d.vos.server.ventari.dto;

/**
 * Tokens issued for a user: the access token is a JWT, the refresh token gets a new pair.
 */
public class VentariAuthToken {

	// -------------------- Attributes --------------------

	private String accessToken;

	private String refreshToken;

	// -------------------- Getters & Setters --------------------

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}
}
