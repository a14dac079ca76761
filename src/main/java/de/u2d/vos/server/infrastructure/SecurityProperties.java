/*
 * Binds security settings from classpath config/security.properties into typed objects: one admin
 * login, a list of extra admins, the actuator login and the JWT signing key. Property names follow
 * the field names, e.g. admin.user or admins[0].password.
 */
package de.u2d.vos.server.infrastructure;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource(value = "classpath:/config/security.properties")
@ConfigurationProperties
public class SecurityProperties {

    public static class Login {
        private String user;
        private String password;

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

    public static class Jwt {
        private String key;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }

    /**
     * Primary admin; getAllAdmins lists it first.
     */
    private Login admin;
    private List<Login> admins = new ArrayList<>();
    private Login actuator;
    private Jwt jwt;

    /**
     * Builds a new list on each call with admin first, then the admins entries, e.g. one admin
     * plus two extras gives three logins; a missing admin is added as null.
     */
    public List<Login> getAllAdmins() {
        List<Login> allAdmins = new ArrayList<>();
        allAdmins.add(admin);
        allAdmins.addAll(admins);
        return allAdmins;
    }

    public Login getAdmin() {
        return admin;
    }

    public void setAdmin(Login admin) {
        this.admin = admin;
    }

    public List<Login> getAdmins() {
        return admins;
    }

    public void setAdmins(List<Login> admins) {
        this.admins = admins;
    }

    public Login getActuator() {
        return actuator;
    }

    public void setActuator(Login actuator) {
        this.actuator = actuator;
    }

    public Jwt getJwt() {
        return jwt;
    }

    public void setJwt(Jwt jwt) {
        this.jwt = jwt;
    }
}
