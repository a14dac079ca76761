/*
 * Serves the client configuration for the logged-in user. The user's configurations are narrowed
 * to those whose event belongs to the system matching the request's token. A build event is
 * created from them, and it is published so module listeners can add their sections. The event's
 * data object is then returned. An empty ClientConfigData is returned early when the user has no
 * configurations or no system token is found.
 */
package de.u2d.vos.server.web.api.configuration;

import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.user.User;
import de.u2d.vos.server.business.ventaritoken.VentariTokenService;
import de.u2d.vos.server.web.api.AbstractApiController;
import de.u2d.vos.server.web.api.ApiController;
import de.u2d.vos.server.web.api.ApiMapping;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * REST API to fetch the client configuration
 *
 */
@ApiController
@RequestMapping(ApiMapping.CLIENTCONFIG)
public class ClientConfigApi extends AbstractApiController {

	private static final Logger LOG = LoggerFactory.getLogger(ClientConfigApi.class);
	
	@Autowired
	ApplicationEventPublisher eventPblshr;
	@Autowired
	VentariTokenService ventariTokenSrvc;
	
	@GetMapping
	public ClientConfigData getClientConfig(@RequestParam(name="version", required=false) String version,
	        Locale locale) {
		User user = authFcd.getUser();
		// The early return skips the token lookup and event publishing completely.
		if (user.getConfigurations().isEmpty()) {
			LOG.info("no client configurations for user={} found", user.getLogin());
			return new ClientConfigData();
		}
		LOG.info("load client configurations for user={}", user.getLogin());
		// The system token is resolved from the ventari token id of the current authentication.
		String systemToken = ventariTokenSrvc.getSystemToken(authFcd.getVentariTokenId());
		if (systemToken == null) {
			LOG.info("no system token found for vti={}", 
					authFcd.getVentariTokenId());
			return new ClientConfigData();
		}
		// Keeps only configurations whose event's system token equals the resolved token. If none
		// match, an event with no configurations is still published.
		List<Configuration> configurationsForUser = user.getConfigurations().stream()
			.filter( c -> systemToken.equals(c.getEvent().getSystem().getToken()) )
			.collect(Collectors.toList());
		/*
		 * Fire an event to let other listeners configure
		 */
		BuildConfigDataEvent event = new BuildConfigDataEvent(this, configurationsForUser, locale);
		// The default flag is set before publishing so listeners already see it. equals is
		// null-safe when the user has no default config.
		event.getConfigData().getConfigurations().forEach(cc -> cc.setDefault(cc.getId().equals(user.getDefaultConfig())));
		// The returned data includes listener changes only because listeners run inside
		// publishEvent, which is Spring's default synchronous behaviour.
		eventPblshr.publishEvent(event);
		return event.getConfigData();
	}
}
