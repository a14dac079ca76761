/*
 * Stand-in for the CardScan business-card reader SDK (de.u2d.cardscan). It talks to no device;
 * this is the SDK's checked error, thrown by the stand-in CardScan for an unknown field name.
 */
package de.u2d.cardscan;

public class CRTKException extends Exception {

    private static final long serialVersionUID = 1L;

    public CRTKException(String message) {
        super(message);
    }
}
