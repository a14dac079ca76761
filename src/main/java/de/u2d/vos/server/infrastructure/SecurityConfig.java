/*
 * Sets up three Spring Security filter chains ranked by @Order: actuator endpoints first with HTTP
 * basic, then the admin web interface with form login for every path outside /api, and last the
 * API chain, whose authentication manager uses two custom providers and whose JWT token store is
 * signed with the configured key. Admin and actuator users are held in memory and come from
 * SecurityProperties. A BCrypt PasswordEncoder bean is published as well.
 */
package de.u2d.vos.server.infrastructure;

import de.u2d.vos.server.infrastructure.auth.ClientTokenEnhancer;
import de.u2d.vos.server.infrastructure.auth.VentariAuthenticationProvider;
import de.u2d.vos.server.infrastructure.auth.VentariRefreshAuthenticationProvider;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.security.authentication.AuthenticationManager;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.builders.WebSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.security.oauth2.provider.token.store.JwtAccessTokenConverter;
import org.springframework.security.oauth2.provider.token.store.JwtTokenStore;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.NegatedRequestMatcher;

@Configuration @EnableWebSecurity 
public class SecurityConfig {

    @Autowired
    private SecurityProperties securityProperties;

    /**
     * Used below to check the actuator user's password.
     */
    @Bean
    public PasswordEncoder passwordEncoder() {
        return new BCryptPasswordEncoder();
    }
    
    @Order(4)
    @Configuration
    public class AdminSecurityConfigurationAdapter extends WebSecurityConfigurerAdapter {

        @Autowired
        AdminLoginSuccessHandler adminLoginSuccessHandler;

        @Override
        public void configure(final AuthenticationManagerBuilder auth) throws Exception {
            // add the admins
            for (SecurityProperties.Login login : securityProperties.getAllAdmins()) {
                // Each admin from getAllAdmins, the single admin entry first, gets the ADMIN
                // authority; the trailing and() only returns the builder.
                auth.inMemoryAuthentication().withUser(login.getUser()).password(login.getPassword()).authorities("ADMIN").and();
            }
        }


        @Override
        public void configure(final WebSecurity web) throws Exception {
            // Requests with the OPTIONS method bypass security entirely, so preflight requests get
            // no login challenge.
            web.ignoring().requestMatchers((final HttpServletRequest request) -> {
                return "options".equalsIgnoreCase(request.getMethod());
            });
            // Static client and asset paths skip all security filters, so they load without login.
            web.ignoring().antMatchers(
                            "/",
                            "/client/**",
                            "/css/**",
                            "/webfonts/**",
                            "/img/**",
                            "/js/**"
            );

        }

        @Override
        protected void configure(final HttpSecurity http) throws Exception {
            http.requestMatcher(new NegatedRequestMatcher(new AntPathRequestMatcher("/api/**")))
                    .headers().frameOptions().sameOrigin().and()
                    .csrf().disable()
                    .authorizeRequests()
                    .antMatchers("/admin/**", "/console/**").hasAuthority("ADMIN")
                    .anyRequest().authenticated()
                    .and()
                    .formLogin()
                    .loginPage("/admin/login")
                    .successHandler(adminLoginSuccessHandler)
                    .permitAll()
                    .and()
                    .logout()
                        .logoutUrl("/admin/logout")
                        .logoutSuccessUrl("/admin/login")
                        .invalidateHttpSession(true);
        }

    }


    @Order(1)
    @Configuration
    public class AcuatorSecurityConfigurationAdapter extends WebSecurityConfigurerAdapter {

        @Override
        public void configure(AuthenticationManagerBuilder auth) throws Exception {
            // add the actuator user
            auth.inMemoryAuthentication()
                    .passwordEncoder(passwordEncoder())
                    .withUser(securityProperties.getActuator().getUser())
                    .password(securityProperties.getActuator().getPassword())
                    .authorities("ACTUATOR");

            // add the admins
            for (SecurityProperties.Login login : securityProperties.getAllAdmins()) {
                // Admins get in-memory entries here too, so they can reach actuator endpoints with
                // HTTP basic.
                auth.inMemoryAuthentication().withUser(login.getUser()).password(login.getPassword()).authorities("ADMIN").and();
            }

        }

        @Override
        protected void configure(HttpSecurity http) throws Exception {
            // Health and info are public; all other actuator endpoints need ADMIN or ACTUATOR
            // authority, sent via HTTP basic.
            http.antMatcher("/actuator/**")
                .csrf().disable()
                .authorizeRequests()
                .antMatchers("/actuator/health", "/actuator/info").permitAll()
                .antMatchers("/actuator/**").hasAnyAuthority("ADMIN","ACTUATOR")
                .anyRequest().authenticated()
                .and().httpBasic();
        }

    }


    @Order(5)
    @Configuration
    public class ApiSecurityConfigurationAdapter extends WebSecurityConfigurerAdapter {

        @Autowired
        VentariAuthenticationProvider ventariAuthenticationProvider;

        @Autowired
        VentariRefreshAuthenticationProvider refreshAuthenticationProvider;

        @Override
        public void configure(WebSecurity web) throws Exception {

            // Public API paths skip security filters entirely.
            web.ignoring().antMatchers("/api/public/**");

        }

        @Bean
        @Override
        protected AuthenticationManager authenticationManager() throws Exception {
            return super.authenticationManager();
        }

        @Override
        protected void configure(AuthenticationManagerBuilder auth) throws Exception {
            // Providers are tried in the order added: the login provider first, then the refresh
            // provider.
            auth.authenticationProvider(ventariAuthenticationProvider);
            auth.authenticationProvider(refreshAuthenticationProvider);
        }

        @Bean
        public JwtAccessTokenConverter accessTokenConverter() {
            JwtAccessTokenConverter converter = new JwtAccessTokenConverter();
            // Tokens are signed with the symmetric key from the jwt key property; changing it
            // invalidates tokens already issued.
            converter.setSigningKey(securityProperties.getJwt().getKey());
            return converter;
        }

        @Bean
        public TokenStore tokenStore() {
            // Holds no tokens itself; tokens are decoded and checked through the converter.
            return new JwtTokenStore(accessTokenConverter());
        }

        @Bean
        public ClientTokenEnhancer clientTokenEnhancer() {
            // Hands the JWT token store to ClientTokenEnhancer.
            return new ClientTokenEnhancer(tokenStore());
        }


    } // end class ApiSecurity

} // end class SecurityConfig
