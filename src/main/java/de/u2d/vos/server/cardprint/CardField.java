/*
 * A text element on a card side, picked from the template JSON when "type" is "field" (see
 * CardElement). Besides the position and size it inherits, it carries the text with its
 * placeholders and the options for drawing it: color, font family, size and style, horizontal and
 * vertical alignment, a case transform, line height and rotation. Apart from hasValue, its members
 * only store values.
 */
package de.u2d.vos.server.cardprint;

/**
 * A text field; the value may hold %token% placeholders that are filled when the card is drawn.
 */
public class CardField extends CardElement {

    /**
     * Both align and verticalAlign use this one type; by their names, the first three constants
     * are horizontal places and the last three vertical ones.
     */
    public enum Alignment { LEFT, CENTER, RIGHT, TOP, MIDDLE, BOTTOM }

    public enum FontStyle { NORMAL, BOLD, ITALIC }

    /**
     * Case transform of the filled value: none, upper case, lower case.
     */
    public enum Transform { NO, UP, LOW }

    private String value;
    /**
     * Package-private, unlike the other fields, and 0 unless the template or setRotation sets it.
     */
    double rotation = 0;
    private String color;
    private String fontFamily;
    /**
     * A primitive, so a template without fontSize leaves it at 0.
     */
    private int fontSize;
    /**
     * The enum fields are null when the template omits them.
     */
    private FontStyle fontStyle;
    private Alignment align;
    private Alignment verticalAlign;
    private Transform transform;
    /**
     * Boxed, unlike fontSize, so a template without lineHeight leaves it null rather than 0.
     */
    private Integer lineHeight;

    /**
     * Null and "" both count as no value; any other string counts, so " " is a value.
     */
    public boolean hasValue() {
        return value != null && !value.isEmpty();
    }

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
    public String getColor() {
        return color;
    }
    public void setColor(final String color) {
        this.color = color;
    }
    public String getFontFamily() {
        return fontFamily;
    }
    public void setFontFamily(final String fontFamily) {
        this.fontFamily = fontFamily;
    }
    public int getFontSize() {
        return fontSize;
    }
    public void setFontSize(final int fontSize) {
        this.fontSize = fontSize;
    }
    public FontStyle getFontStyle() {
        return fontStyle;
    }
    public void setFontStyle(final FontStyle fontStyle) {
        this.fontStyle = fontStyle;
    }
    public Alignment getAlign() {
        return align;
    }
    public void setAlign(final Alignment align) {
        this.align = align;
    }
    public Alignment getVerticalAlign() {
        return verticalAlign;
    }
    public void setVerticalAlign(final Alignment verticalAlign) {
        this.verticalAlign = verticalAlign;
    }
    public Transform getTransform() {
        return transform;
    }
    public void setTransform(final Transform transform) {
        this.transform = transform;
    }
    public Integer getLineHeight() {
        return lineHeight;
    }
    public void setLineHeight(final Integer lineHeight) {
        this.lineHeight = lineHeight;
    }
}
