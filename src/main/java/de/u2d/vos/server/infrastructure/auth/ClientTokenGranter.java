/*
 * A custom token grant for Spring OAuth2's token endpoint. AbstractTokenGranter matches the
 * request's grant type and checks the client, then calls getOAuth2Authentication. That method
 * authenticates the user through the AuthenticationManager and pairs the result with a stored
 * request built from the client and the token request. The token services then issue the access
 * token from that OAuth2Authentication.
 */
package de.u2d.vos.server.infrastructure.auth;

import de.u2d.vos.server.ventari.api.VentariClientException;

import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.common.exceptions.InvalidGrantException;
import org.springframework.security.oauth2.provider.ClientDetails;
import org.springframework.security.oauth2.provider.ClientDetailsService;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.OAuth2Request;
import org.springframework.security.oauth2.provider.OAuth2RequestFactory;
import org.springframework.security.oauth2.provider.TokenRequest;
import org.springframework.security.oauth2.provider.token.AbstractTokenGranter;
import org.springframework.security.oauth2.provider.token.AuthorizationServerTokenServices;

/**
 * Password grant for the desk client. User and password go into a ClientToken, which
 * VentariAuthenticationProvider handles; the other request parameters (among them systemToken)
 * become its details.
 */
public class ClientTokenGranter extends AbstractTokenGranter {

    /**
     * grant() in the superclass returns null for any other grant_type, so only requests asking for
     * "password" reach this class.
     */
    private static final String GRANT_TYPE = "password";

    private final AuthenticationManager authenticationManager;

    public ClientTokenGranter(AuthenticationManager authenticationManager,
                              AuthorizationServerTokenServices tokenServices,
                              ClientDetailsService clientDetailsService,
                              OAuth2RequestFactory requestFactory) {
        super(tokenServices, clientDetailsService, requestFactory, GRANT_TYPE);
        this.authenticationManager = authenticationManager;
    }

    @Override
    protected OAuth2Authentication getOAuth2Authentication(ClientDetails client, TokenRequest tokenRequest) {
        // Copied because TokenRequest hands out an unmodifiable map, and the password is removed
        // below. LinkedHashMap keeps the parameters in their order.
        Map<String, String> parameters = new LinkedHashMap<>(tokenRequest.getRequestParameters());
        // A missing username or password gives null, which is passed on unchanged into the
        // ClientToken.
        String username = parameters.get("username");
        String password = parameters.get("password");
        // The password is not kept in the details.
        parameters.remove("password");

        ClientToken clientToken = new ClientToken(username, password);
        // Everything but the password goes into the details: {grant_type=password, username=u,
        // systemToken=s, password=p} becomes {grant_type=password, username=u, systemToken=s}.
        clientToken.setDetails(parameters);
        Authentication userAuth;
        try {
            // Only VentariClientException is translated; any other exception from the manager
            // propagates unchanged.
            userAuth = authenticationManager.authenticate(clientToken);
        } catch (VentariClientException e) {
            // Ventari refused the user: invalid_grant, as Spring's password granter answers bad credentials.
            throw new InvalidGrantException("Could not authenticate user: " + username);
        }
        // A manager may return an unauthenticated result instead of throwing; this case gets the
        // same invalid_grant answer.
        if (!userAuth.isAuthenticated()) {
            throw new InvalidGrantException("Could not authenticate user: " + username);
        }

        // Carries the client id and the requested scopes into the token, next to the user's
        // authentication.
        OAuth2Request storedOAuth2Request = getRequestFactory().createOAuth2Request(client, tokenRequest);
        return new OAuth2Authentication(storedOAuth2Request, userAuth);
    }
}
