package de.u2d.vos.server.cardprint;

/**
 * An image file from data/images that is drawn only when the value resolves to non-empty text.
 */
public class CardConditionalImage extends CardElement {

    private String value;
    private String image;
    double rotation = 0;

    public String getValue() {
        return value;
    }
    public void setValue(final String value) {
        this.value = value;
    }
    /**
     * file name relative to data/images
     */
    public String getImage() {
        return image;
    }
    public void setImage(final String image) {
        this.image = image;
    }
    public double getRotation() {
        return rotation;
    }
    public void setRotation(final double rotation) {
        this.rotation = rotation;
    }
}
