/*
 * Stand-in for the Evolis signature pad SDK (de.u2d.equipment). It talks to no device; this is the
 * SDK's list of pad states, as reported by the stand-in EvolisSignature.
 */
package de.u2d.equipment;

public enum SignatureStatus {
    INACTIVE,
    SHOW_DISCLAIMER,
    SHOW_SIGNATURE,
    SIGNATURE_CAPTURED
}
