/*
 * Stand-in for the JTAPI telephony API (javax.telephony), as used with the TAPI phone SDK. It
 * talks to no phone; this is JTAPI's checked error for an invalid argument, such as an unknown
 * phone or an empty number, thrown by the stand-in TapiPhone.
 */
package javax.telephony;

public class InvalidArgumentException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidArgumentException(String message) {
        super(message);
    }
}
