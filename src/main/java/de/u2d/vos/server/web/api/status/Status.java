/*
 * Wraps one fixed status string for the status call's answer, created only through its three
 * factory methods.
 */
package de.u2d.vos.server.web.api.status;

/**
 * Answer of the status call; status is "OK", "NO_VENTARI_CONNECTION" or "CONFIGURATION_ERROR".
 */
public class Status {

    private String status;

    /**
     * Private, so status can hold only one of the three strings the factories pass.
     */
    private Status(String status) {
        this.status = status;
    }

    public static Status ok() {
        return new Status("OK");
    }

    public static Status noVentariConnection() {
        return new Status("NO_VENTARI_CONNECTION");
    }

    public static Status configurationError() {
        return new Status("CONFIGURATION_ERROR");
    }

    public String getStatus() {
        return status;
    }
}
