/*
 * Holds the connection settings shared by Ventari clients, plus a builder that gathers them from a
 * system or an event and produces the REST client. The protected constructor copies the token,
 * basic auth, URL, timeout and event id from the builder. It reads the system without a null
 * check, so forSystem or forEvent must be called before build.
 */
package de.u2d.vos.server.ventari.api;

import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.system.VentariSystem;
import de.u2d.vos.server.infrastructure.BasicAuth;
import de.u2d.vos.server.ventari.api.rest.VentariRestClient;

public abstract class VentariClient implements VentariOperations {

	protected String bearerToken;
	protected BasicAuth basicAuth;
	protected String systemUrl;
	protected int timeout;
	protected int eventId;

	public static final class Builder {
		private VentariSystem system;
		private String bearerToken;
		private BasicAuth basicAuth;
		private int eventId;

		public Builder forSystem(VentariSystem system) {
			this.system = system;
			return this;
		}
		
		/**
		 * Takes both the system and the event's Ventari id; forSystem alone leaves eventId at 0,
		 * and that 0 then appears in every event-scoped path.
		 */
		public Builder forEvent(Event event) {
			this.system = event.getSystem();
			this.eventId = event.getVentariId();
			return this;
		}

		public Builder withAuth(String bearerToken) {
			this.bearerToken = bearerToken;
			return this;
		}

		public Builder withAuth(BasicAuth auth) {
			this.basicAuth = auth;
			return this;
		}

		public VentariRestClient build() {
			return new VentariRestClient(this);
		}

	}

	protected VentariClient() {
	}

	protected VentariClient(Builder builder) {
		this.bearerToken = builder.bearerToken;
		this.basicAuth = builder.basicAuth;
		setSystemUrl(builder.system.getUrl());
		this.timeout = builder.system.getClientTimeout();
		this.eventId = builder.eventId;
	}
	
	/**
	 * Guarantees a trailing slash so relative paths append cleanly, e.g. a URL ending in "/app"
	 * becomes ".../app/", and "rest.v2/token" then joins as ".../app/rest.v2/token".
	 */
	protected void setSystemUrl(String systemUrl) {
		this.systemUrl = systemUrl;
		if (!this.systemUrl.endsWith("/")) {
			this.systemUrl += "/";
		}
	}

}
