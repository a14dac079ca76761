package de.u2d.vos.server.cardprint;

/**
 * card width and height in points
 * dont set the width and height directly, use {@link #setSize(double, double)} to convert the sizes in milimeter to points
 *
 */
public class CardTemplate {

    private CardSide front;
    private CardSide back;
    private int width; 
    private int height;

    /**
     * converts millimeter to points using 4 points per millimeter
     */
    public static int convertMillimeterToPoints(final double mm) {
        // Template units, not the 72 per inch points used for the paper; 85mm becomes 340.
        return Long.valueOf(Math.round(mm * 4.0)).intValue();
    }

    /**
     * Only CardImage counts; conditional images and QR codes do not.
     */
    public boolean hasImages() {
        if (front != null && front.getElements().stream().anyMatch(e -> e instanceof CardImage)) {
            return true;
        }
        if (back != null && back.getElements().stream().anyMatch(e -> e instanceof CardImage)) {
            return true;
        } 
        return false;
    }

    public void setSize(final double widthMM, final double heightMM) {
        this.width = convertMillimeterToPoints(widthMM);
        this.height = convertMillimeterToPoints(heightMM);
    }

    public CardSide getFront() {
        return front;
    }
    public void setFront(CardSide front) {
        this.front = front;
    }
    public CardSide getBack() {
        return back;
    }
    public void setBack(CardSide back) {
        this.back = back;
    }
    public int getWidth() {
        return width;
    }
    /**
     * Used as is, in template units, without conversion.
     */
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
