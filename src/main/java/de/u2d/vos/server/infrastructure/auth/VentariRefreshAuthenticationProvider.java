/*
 * Handles the re-authentication that DefaultTokenServices performs during a refresh_token grant.
 * It loads the stored token record by user name, finds that record's system, requests a new auth
 * token with the stored refresh token, stores the new pair and returns a ClientToken.
 * ClientTokenEnhancer then gives the refreshed access token a new vti entry and expiry. Unlike the
 * password path, the expiry is fixed at 30 minutes from now rather than read from the returned
 * JWT.
 */
package de.u2d.vos.server.infrastructure.auth;

import de.u2d.vos.server.business.system.SystemService;
import de.u2d.vos.server.business.system.VentariSystem;
import de.u2d.vos.server.business.ventaritoken.VentariToken;
import de.u2d.vos.server.business.ventaritoken.VentariTokenService;
import de.u2d.vos.server.ventari.api.VentariClient;
import de.u2d.vos.server.ventari.api.rest.VentariRestClient;
import de.u2d.vos.server.ventari.dto.VentariAuthToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.authentication.preauth.PreAuthenticatedAuthenticationToken;
import org.springframework.stereotype.Component;

@Component
public class VentariRefreshAuthenticationProvider implements AuthenticationProvider {

    @Autowired
    VentariTokenService ventariTokenSrvc;

    @Autowired
    SystemService systemSrvc;

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        // The principal name of the previous authentication is the key used to look up the stored
        // record.
        String name = authentication.getName();

        // gespeichertes Ventari Token anhand des Benutzernamens ermitteln
        VentariToken ventariToken = ventariTokenSrvc.getVentariTokenByUsername(name);
        // The system comes from the stored record, because this path reads no request details.
        Optional<VentariSystem> optVentari = systemSrvc.findSystemForAuthentication(ventariToken.getSystemToken());
        if (!optVentari.isPresent()) {
            throw new AuthenticationServiceException("could not determine the system");
        }

        VentariSystem system = optVentari.get();
        VentariRestClient ventariClient = new VentariClient.Builder()
                .forSystem(system)
                .build();

        // Mit dem Refresh-Token bei Ventari einen neuen Token anfragen
        VentariAuthToken ventariAuthToken = ventariClient.getAuthToken("", "", ventariToken.getRefreshToken());

        // Ventari Token im System speichern
        Date expiresOn = new Date(new Date().getTime() + 1800000L);
        // 1800000 ms is 30 minutes. The new record id, not the old one, goes into the returned
        // client token.
        String ventariTokenId =ventariTokenSrvc.createToken(name, system.getToken(),
                ventariAuthToken.getAccessToken(),
                ventariAuthToken.getRefreshToken(),
                expiresOn);

        // 1800000 − 60000 ms means the client token expires after 29 minutes, one minute before
        // the stored expiry.
        return new ClientToken(name, "",
                new ArrayList<>(),
                ventariTokenId, expiresOn.getTime() - 60000L);
    }

    @Override
    public boolean supports(Class<?> authentication) {
        // Matches the PreAuthenticatedAuthenticationToken that DefaultTokenServices builds on
        // refresh when an AuthenticationManager is set.
        return (authentication.equals(PreAuthenticatedAuthenticationToken.class));
    }

}
