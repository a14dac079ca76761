package de.u2d.vos.server.infrastructure;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * User and password for HTTP basic authentication at the VENTARI server.
 */
public class BasicAuth {

    private final String user;
    private final String password;

    public BasicAuth(final String user, final String password) {
        this.user = user;
        this.password = password;
    }

    /**
     * The Authorization header value, e.g. "Basic dXNlcjpwdw==" for user "user" and password "pw".
     */
    public String getToken() {
        return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
    }
}
