/*
 * Stand-in for the CardScan business-card reader SDK (de.u2d.cardscan). It talks to no device;
 * this is the SDK's checked error, which the stand-in CardScan never throws.
 */
package de.u2d.cardscan;

public class CRTKException extends Exception {

    private static final long serialVersionUID = 1L;
}
