package de.u2d.vos.server.business.ventaritoken;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The VENTARI tokens of one login. Its id travels in the client's access token as "vti".
 */
@Entity
public class VentariToken implements Serializable {
	private static final long serialVersionUID = 2L;

	@Id
	@GeneratedValue
	@Column(length = 16)
	private UUID id;

	/**
	 * Login of the user; the column is not named "user", a reserved word in H2.
	 */
	@Column(name = "username")
	private String user;

	private String systemToken;

	@Column(length = 4096)
	private String accessToken;

	@Column(length = 4096)
	private String refreshToken;

	@Temporal(TemporalType.TIMESTAMP)
	private Date expiresOn;

	public VentariToken() {}

	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getSystemToken() {
		return systemToken;
	}

	public void setSystemToken(String systemToken) {
		this.systemToken = systemToken;
	}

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

	public Date getExpiresOn() {
		return expiresOn;
	}

	public void setExpiresOn(Date expiresOn) {
		this.expiresOn = expiresOn;
	}
}
