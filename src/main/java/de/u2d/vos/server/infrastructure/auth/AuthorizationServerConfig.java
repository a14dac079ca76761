/*
 * Sets up the OAuth2 authorization server with one in-memory client, a composite token granter, an
 * enhancer chain and token services that support refresh. On a token request,
 * CompositeTokenGranter tries ClientTokenGranter first and then RefreshTokenGranter, and uses the
 * first grant returned. Issued tokens pass through ClientTokenEnhancer before
 * JwtAccessTokenConverter, so the vti entry and the changed expiry are part of the encoded JWT.
 * The injected AuthenticationManager is shared by the password granter and by the token services,
 * which call it again on refresh.
 */
package de.u2d.vos.server.infrastructure.auth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.oauth2.config.annotation.configurers.ClientDetailsServiceConfigurer;
import org.springframework.security.oauth2.config.annotation.web.configuration.AuthorizationServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableAuthorizationServer;
import org.springframework.security.oauth2.config.annotation.web.configurers.AuthorizationServerEndpointsConfigurer;
import org.springframework.security.oauth2.provider.CompositeTokenGranter;
import org.springframework.security.oauth2.provider.TokenGranter;
import org.springframework.security.oauth2.provider.refresh.RefreshTokenGranter;
import org.springframework.security.oauth2.provider.token.DefaultTokenServices;
import org.springframework.security.oauth2.provider.token.TokenEnhancerChain;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.security.oauth2.provider.token.store.JwtAccessTokenConverter;

@Configuration
@EnableAuthorizationServer
public class AuthorizationServerConfig extends AuthorizationServerConfigurerAdapter {

    public static final String CLIENT_VOS_CLIENT = "vos-client";
    public static final String CLIENT_PASSWORD = "";
    public static final String SCOPE_VOS_CLIENT = "VOS_CLIENT";

    @Autowired
    private TokenStore tokenStore;

    @Autowired
    private ClientTokenEnhancer clientTokenEnhancer;

    @Autowired
    private JwtAccessTokenConverter accessTokenConverter;

    @Autowired
    private AuthenticationManager authenticationManager;

    @Autowired
    private PasswordEncoder passwordEncoder;

    @Override
    public void configure(ClientDetailsServiceConfigurer configurer) throws Exception {

        // The secret is stored encoded by the injected PasswordEncoder. The client may use only
        // the password and refresh_token grant types, with the single VOS_CLIENT scope.
        configurer.inMemory()
                .withClient(CLIENT_VOS_CLIENT)
                .secret(passwordEncoder.encode(CLIENT_PASSWORD))
                .authorizedGrantTypes("password", "refresh_token")
                .scopes(SCOPE_VOS_CLIENT);

    }

    @Override
    public void configure(AuthorizationServerEndpointsConfigurer endpoints) throws Exception {
        // Order matters here: CompositeTokenGranter asks each granter in list order and returns
        // the first non-null token.
        List<TokenGranter> tokenGranters = new ArrayList<>();
        tokenGranters.add(new ClientTokenGranter(
                this.authenticationManager,
                endpoints.getTokenServices(),
                endpoints.getClientDetailsService(),
                endpoints.getOAuth2RequestFactory()));
        tokenGranters.add(new RefreshTokenGranter(
                endpoints.getTokenServices(),
                endpoints.getClientDetailsService(),
                endpoints.getOAuth2RequestFactory()));

        TokenEnhancerChain enhancerChain = new TokenEnhancerChain();
        // ClientTokenEnhancer must come before the converter. If the order were reversed, the vti
        // entry and expiry would be set only after the JWT had already been encoded.
        enhancerChain.setTokenEnhancers(Arrays.asList(clientTokenEnhancer, accessTokenConverter));

        // Java evaluates the argument of tokenServices after the earlier chained setters have run,
        // so createTokenServices already sees the token store and enhancer chain set here.
        endpoints
                .tokenStore(this.tokenStore)
                .accessTokenConverter(accessTokenConverter)
                .tokenEnhancer(enhancerChain)
                .authenticationManager(authenticationManager)
                .tokenGranter(new CompositeTokenGranter(tokenGranters))
                .tokenServices(createTokenServices(endpoints, authenticationManager));
    }

    /**
     * Builds token services from values already registered on the endpoints configurer, so this
     * must be called only after tokenStore and tokenEnhancer are set.
     */
    private DefaultTokenServices createTokenServices(
            AuthorizationServerEndpointsConfigurer endpoints,
            AuthenticationManager authenticationManager) {
        DefaultTokenServices tokenServices = new DefaultTokenServices();
        tokenServices.setSupportRefreshToken(true);
        // A new refresh token is issued on every refresh instead of the old one being kept.
        tokenServices.setReuseRefreshToken(false);
        tokenServices.setTokenStore(endpoints.getTokenStore());
        tokenServices.setClientDetailsService(endpoints.getClientDetailsService());
        tokenServices.setTokenEnhancer(endpoints.getTokenEnhancer());
        // With an AuthenticationManager set, DefaultTokenServices re-authenticates the user on
        // refresh by passing a PreAuthenticatedAuthenticationToken.
        // VentariRefreshAuthenticationProvider is the provider that accepts that type.
        tokenServices.setAuthenticationManager(authenticationManager);
        return tokenServices;
    }
}
