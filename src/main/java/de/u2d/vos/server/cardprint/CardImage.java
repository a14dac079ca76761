package de.u2d.vos.server.cardprint;

/**
 * An image whose value resolves to a base64 data URL, e.g. from an upload field token.
 */
public class CardImage extends CardElement {

    private String value;
    double rotation = 0;

    public String getValue() {
        return value;
    }
    public void setValue(final String value) {
        this.value = value;
    }
    public double getRotation() {
        return rotation;
    }
    public void setRotation(final double rotation) {
        this.rotation = rotation;
    }
}
