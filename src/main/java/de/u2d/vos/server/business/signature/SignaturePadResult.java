/*
 * Response object for each pad step: the status, plus the offered actions, the disclaimer text and
 * the captured signature data URI. The last three are left out of the JSON when null. SignaturePad
 * fills only what a step produces, so a signature appears only on the result that finished
 * capture.
 */
package de.u2d.vos.server.business.signature;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.u2d.equipment.SignatureStatus;

import java.util.List;

public class SignaturePadResult {
    /**
     * Has no inclusion annotation, so it is written under the mapper's default rules even when
     * null.
     */
    private SignatureStatus status;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private List<SignaturePadAction> actions;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String disclaimer;

    @JsonInclude(JsonInclude.Include.NON_NULL)
    private String signature;

    public SignaturePadResult() {}

    public SignaturePadResult(SignatureStatus status) {
        this.status = status;
    }

    public SignatureStatus getStatus() {
        return status;
    }

    public void setStatus(SignatureStatus status) {
        this.status = status;
    }

    public List<SignaturePadAction> getActions() {
        return actions;
    }

    public void setActions(List<SignaturePadAction> actions) {
        this.actions = actions;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
