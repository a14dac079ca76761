package de.u2d.vos.server.cardprint;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

/**
 * One side of a card: an optional background image (base64 data URL or file path) and the
 * elements in drawing order.
 */
public class CardSide {

    /**
     * side indicators as passed to the preview
     */
    public static final Character FRONT = 'f';
    public static final Character BACK = 'b';

    private String image;
    private List<CardElement> elements = new ArrayList<>();

    public void addElement(final CardElement element) {
        elements.add(element);
    }

    /**
     * A side without background image and without elements is empty.
     */
    @JsonIgnore
    public boolean isEmpty() {
        return image == null && elements.isEmpty();
    }

    public String getImage() {
        return image;
    }
    public void setImage(final String image) {
        this.image = image;
    }
    public List<CardElement> getElements() {
        return elements;
    }
    public void setElements(final List<CardElement> elements) {
        this.elements = elements;
    }
}
