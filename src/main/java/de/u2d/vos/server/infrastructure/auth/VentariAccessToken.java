/*
 * Holds the claims of the access-token JWT from the external system, bound by Jackson. Unknown
 * claims are ignored.
 */
package de.u2d.vos.server.infrastructure.auth;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true)
public class VentariAccessToken {

    /**
     * VentariAuthenticationProvider turns on case-insensitive matching, so claims spelled with
     * different letter case still bind here.
     */
    @JsonProperty(value = "userId")
    private int userId;

    @JsonProperty(value = "user")
    private String userName;

    /**
     * Kept as text because this exp holds a formatted date rather than a number of seconds.
     */
    @JsonProperty(value = "exp")
    private String expiresOn;


    public int getUserId() {
        return this.userId;
    }

    public String getUserName() { return this.userName; }

    public Date getExpiresOn() {
        try {
            // A new formatter is created on each call because SimpleDateFormat is not thread-safe.
            // The pattern expects an English month abbreviation, a comma, the day, the year and
            // 24-hour time, read in the JVM default time zone.
            return new SimpleDateFormat("MMM, dd yyyy HH:mm:ss", Locale.ENGLISH).parse(this.expiresOn);
        }
        catch (ParseException e) {
            // Turns a parse failure into an unchecked exception that names the raw value.
            throw new IllegalArgumentException("Invalid date format in JWT 'exp' field: " + this.expiresOn, e);
        }
    }
}
