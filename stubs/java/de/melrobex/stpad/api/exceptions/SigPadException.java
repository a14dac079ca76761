/*
 * Stand-in for the STPad signature pad SDK (de.melrobex.stpad). It talks to no device;
 * this is the SDK's checked error for a failed pad operation.
 */
package de.melrobex.stpad.api.exceptions;

public class SigPadException extends Exception {

    private static final long serialVersionUID = 1L;
}
