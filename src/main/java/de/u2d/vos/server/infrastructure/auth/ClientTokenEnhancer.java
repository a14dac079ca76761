/*
 * Adds the stored token id to each issued access token and shortens its expiry, and later reads
 * that id back from the token store for an authenticated request. enhance relies on the user
 * authentication being a ClientToken, as both providers return. extractVentariTokenId relies on
 * the store holding the enhanced token.
 */
package de.u2d.vos.server.infrastructure.auth;

import java.util.HashMap;
import java.util.Map;

import org.springframework.security.oauth2.common.DefaultOAuth2AccessToken;
import org.springframework.security.oauth2.common.OAuth2AccessToken;
import org.springframework.security.oauth2.provider.OAuth2Authentication;
import org.springframework.security.oauth2.provider.authentication.OAuth2AuthenticationDetails;
import org.springframework.security.oauth2.provider.token.TokenEnhancer;
import org.springframework.security.oauth2.provider.token.TokenStore;

public class ClientTokenEnhancer implements TokenEnhancer {

    /**
     * Key under which the token id appears in the additional information, and therefore as a claim
     * in the JWT.
     */
    public static final String VENTARI_TOKEN_ID = "vti";

    private TokenStore tokenStore;

    public ClientTokenEnhancer(TokenStore tokenStore) {
        this.tokenStore = tokenStore;
    }

    @Override
    public OAuth2AccessToken enhance(OAuth2AccessToken accessToken, OAuth2Authentication authentication) {
        // The cast fails with ClassCastException if the user authentication is any other type.
        ClientToken clientToken = (ClientToken) authentication.getUserAuthentication();
        // A new map replaces any earlier additional information rather than being merged into it.
        Map<String, Object> additionalInfo = new HashMap<>();
        additionalInfo.put(VENTARI_TOKEN_ID, clientToken.getVentariTokenId());
        ((DefaultOAuth2AccessToken) accessToken).setAdditionalInformation(additionalInfo);
        // Changes the existing expiration Date in place, so the token must already have one. For
        // example, if the Ventari exp is 60 minutes ahead, the token now expires after 59 minutes.
        accessToken.getExpiration().setTime(clientToken.getExpiresOn());
        return accessToken;
    }

    public String extractVentariTokenId(OAuth2Authentication auth) {
        // Works only when the details are OAuth2AuthenticationDetails, which carry the raw token
        // value of the current request.
        OAuth2AuthenticationDetails authDetails = (OAuth2AuthenticationDetails) auth.getDetails();
        final OAuth2AccessToken accessToken = tokenStore.readAccessToken(authDetails.getTokenValue());
        // Throws NullPointerException if the stored token has no vti entry.
        return accessToken.getAdditionalInformation().get(VENTARI_TOKEN_ID).toString();
    }
}
