/*
 * Carries, alongside principal and credentials, the id of a stored token record and an expiry
 * instant from the authentication providers to ClientTokenEnhancer.
 */
package de.u2d.vos.server.infrastructure.auth;

import java.util.Collection;

import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;

/**
 * Erweiterung eines UsernamePasswordAuthenticationToken um zus√§tzliche Information zum ClientToken
 */
class ClientToken extends UsernamePasswordAuthenticationToken {

    private static final long serialVersionUID = 1L;

    /**
     * The id returned by VentariTokenService.createToken, which is written into the access token
     * under the vti key.
     */
    private String ventariTokenId;

    /**
     * Expiry in epoch milliseconds, as produced by Date.getTime().
     */
    private long expiresOn;

    /**
     * Leaves the token unauthenticated, with a null token id and an expiry of zero.
     */
    public ClientToken(Object principal, Object credentials) {
        super(principal, credentials);
    }

    public ClientToken(Object principal, Object credentials,
                       Collection<? extends GrantedAuthority> authorities,
                       String ventariTokenId, long expiresOn) {
        // The constructor that takes authorities marks the token as authenticated, which is how
        // the providers signal success.
        super(principal, credentials, authorities);
        this.ventariTokenId = ventariTokenId;
        this.expiresOn = expiresOn;
    }

    public String getVentariTokenId() {
        return this.ventariTokenId;
    }

    public long getExpiresOn() {
        return this.expiresOn;
    }
}
