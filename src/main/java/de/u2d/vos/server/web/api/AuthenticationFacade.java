/*
 * Reads the authentication of the current thread from Spring Security's context. It resolves that
 * authentication to the calling user and to the bearer token for outgoing client requests. Every
 * method depends on getAuthentication, so it needs a request that has been authenticated.
 */
package de.u2d.vos.server.web.api;

import de.u2d.vos.server.business.user.User;
import de.u2d.vos.server.business.user.UserService;
import de.u2d.vos.server.business.ventaritoken.VentariTokenService;
import de.u2d.vos.server.infrastructure.auth.ClientTokenEnhancer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.stereotype.Component;

@Component
public class AuthenticationFacade {

	@Autowired private UserService userService;
	@Autowired private VentariTokenService ventariTokenSrvc;
	@Autowired private ClientTokenEnhancer tokenEnhancer;

	public Authentication getAuthentication() {
		return SecurityContextHolder.getContext().getAuthentication();
	}

	public User getUser() {
		// The authentication name is looked up as a client identifier, not as a login.
		return userService.getUserForClient(getAuthentication().getName());
	}

	public long getUserId() {
		return getUser().getId();
	}

	public String getVentariTokenId() {
		// The cast throws ClassCastException unless the request was authenticated through OAuth2.
		return tokenEnhancer.extractVentariTokenId((OAuth2Authentication) getAuthentication());
	}

	public String getBearerToken() {
		// Looks up the access token stored under the id carried in the OAuth2 authentication and
		// prefixes it with the HTTP "Bearer " scheme.
		return "Bearer " + ventariTokenSrvc.getAccessToken(getVentariTokenId());
	}

}
