/*
 * Actions a client may offer, chosen for each pad status by SignaturePad.buildResult.
 */
package de.u2d.vos.server.business.signature;

public enum SignaturePadAction {
    START,
    CONFIRM,
    CANCEL,
    RETRY
}
