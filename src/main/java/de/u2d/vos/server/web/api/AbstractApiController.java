/*
 * Base for API controllers, giving subclasses the current authentication and message lookup plus a
 * factory for a REST client bound to a configuration's event.
 */
package de.u2d.vos.server.web.api;

import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.infrastructure.MessageResolver;
import de.u2d.vos.server.ventari.api.VentariClient;
import de.u2d.vos.server.ventari.api.rest.VentariRestClient;

import org.springframework.beans.factory.annotation.Autowired;

public abstract class AbstractApiController {
	@Autowired protected AuthenticationFacade authFcd;
	@Autowired protected MessageResolver msg;

	/**
	 * Builds a new client on every call, scoped to config's event and carrying the bearer token of
	 * the user behind the current request.
	 */
	public VentariRestClient getVentariClient(Configuration config) {
		return new VentariClient.Builder()
				.forEvent(config.getEvent())
				.withAuth(authFcd.getBearerToken())
				.build();
	}
}
