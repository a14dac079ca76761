package de.u2d.vos.server.cardprint;

/**
 * A QR code of the filled value; it is never rotated.
 */
public class CardQR extends CardElement {

    private String value;

    public String getValue() {
        return value;
    }
    public void setValue(final String value) {
        this.value = value;
    }
}
