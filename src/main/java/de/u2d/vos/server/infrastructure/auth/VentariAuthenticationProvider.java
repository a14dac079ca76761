/*
 * Authenticates a password login against an external system and turns the result into a
 * ClientToken. It finds the system through the systemToken entry in the request details, requests
 * an auth token with the user's credentials and decodes the JWT claims to get the expiry. It then
 * stores the access and refresh tokens through VentariTokenService. Finally it returns a
 * ClientToken holding the stored id and an expiry one minute earlier; the stored refresh token is
 * used later by VentariRefreshAuthenticationProvider.
 */
package de.u2d.vos.server.infrastructure.auth;

import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.u2d.vos.server.business.system.SystemService;
import de.u2d.vos.server.business.system.VentariSystem;
import de.u2d.vos.server.business.ventaritoken.VentariTokenService;
import de.u2d.vos.server.ventari.api.VentariClient;
import de.u2d.vos.server.ventari.api.rest.VentariRestClient;
import de.u2d.vos.server.ventari.dto.VentariAuthToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.jwt.Jwt;
import org.springframework.security.jwt.JwtHelper;
import org.springframework.stereotype.Component;

@Component
public class VentariAuthenticationProvider implements AuthenticationProvider {

    @Autowired
    SystemService systemSrvc;

    @Autowired
    VentariTokenService ventariTokenSrvc;

    @Override
    public Authentication authenticate(Authentication authentication) throws AuthenticationException {
        String name = authentication.getName();
        String password = authentication.getCredentials().toString();

        // The details must be a Map with a systemToken entry; any other details type fails with
        // ClassCastException.
        @SuppressWarnings("unchecked")
        Map<String, String> details = (Map<String, String>)authentication.getDetails();
        String systemToken = details.get("systemToken");

        Optional<VentariSystem> optVentari = systemSrvc.findSystemForAuthentication(systemToken);
        // An unknown system token ends authentication before any remote call is made.
        if (!optVentari.isPresent()) {
            throw new AuthenticationServiceException("could not determine the system");
        }

        VentariSystem system = optVentari.get();
        VentariRestClient ventariClient = new VentariClient.Builder()
                .forSystem(system)
                .build();

        // Nach den Credentials bei Ventari um einen Token anfragen
        VentariAuthToken ventariAuthToken = ventariClient.getAuthToken(name, password, "");

        // Informationen des Tokens entschl√ºsseln
        Jwt jwt = JwtHelper.decode(ventariAuthToken.getAccessToken());
        VentariAccessToken accessToken;
        try {
            ObjectMapper om = new ObjectMapper();
            // Lets claim names differ in letter case from the VentariAccessToken property names.
            om.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);
            // getClaims returns the JSON payload of the JWT; claims with no matching property are
            // skipped because of the class annotation.
            accessToken = om.readValue(jwt.getClaims(), VentariAccessToken.class);
        }
        catch (IOException e) {
            // Reading or mapping errors become AuthenticationServiceException, so the login fails
            // as an authentication error.
            throw new AuthenticationServiceException("could not read ventari access token", e);
        }

        // Ventari Token im System speichern
        Date expiresOn = accessToken.getExpiresOn();
        // The returned id is what ClientTokenEnhancer later writes under the vti key.
        String ventariTokenId =ventariTokenSrvc.createToken(name, system.getToken(),
                ventariAuthToken.getAccessToken(),
                ventariAuthToken.getRefreshToken(),
                expiresOn);

        // Client-Token läuft eine Minute vor dem Ventari Token ab
        return new ClientToken(name, password,
                new ArrayList<>(),
                ventariTokenId, expiresOn.getTime() - 60000L);
    }

    @Override
    public boolean supports(Class<?> authentication) {
        // ProviderManager calls authenticate only when supports returns true for the incoming
        // class. Here that is exactly ClientToken, because equals does not match subclasses.
        return (authentication.equals(ClientToken.class));
    }
}
