package de.u2d.vos.server.cardprint;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * An element placed on a card side; position and size are in template units. The "type"
 * property tells the kinds apart in the template JSON.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes({
    @JsonSubTypes.Type(value = CardField.class, name = "field"),
    @JsonSubTypes.Type(value = CardQR.class, name = "qr"),
    @JsonSubTypes.Type(value = CardImage.class, name = "image"),
    @JsonSubTypes.Type(value = CardConditionalImage.class, name = "conditionalImage")
})
public abstract class CardElement {

    protected int x;
    protected int y;
    protected int width;
    protected int height;

    public int getX() {
        return x;
    }
    public void setX(final int x) {
        this.x = x;
    }
    public int getY() {
        return y;
    }
    public void setY(final int y) {
        this.y = y;
    }
    public int getWidth() {
        return width;
    }
    public void setWidth(final int width) {
        this.width = width;
    }
    public int getHeight() {
        return height;
    }
    public void setHeight(final int height) {
        this.height = height;
    }
}
