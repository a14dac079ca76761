/*
 * Exposes the signature pad over HTTP when the SIGN module is enabled: a GET returns the pad's
 * current state, and POST actions start, confirm, cancel or retry it. Each handler hands straight
 * off to the injected SignaturePad and returns its SignaturePadResult unchanged. The controller
 * keeps no state of its own, so any required order of actions is left to SignaturePad.
 */
package de.u2d.vos.server.web.api.signature;

import de.u2d.vos.server.business.signature.SignaturePad;
import de.u2d.vos.server.business.signature.SignaturePadResult;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.api.AbstractApiController;
import de.u2d.vos.server.web.api.ApiController;
import de.u2d.vos.server.web.api.ApiMapping;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;

@VosModuleConditional(VosModule.SIGN)
@ApiController
@RequestMapping(ApiMapping.SIGNATURE_PAD)
class SignaturePadApi extends AbstractApiController {

    @Autowired
    private SignaturePad signaturePad;


    @GetMapping
    SignaturePadResult state() {
        return signaturePad.state();
    }

    @PostMapping("start")
    SignaturePadResult start() {
        return signaturePad.start();
    }

    @PostMapping("confirm")
    SignaturePadResult confirm() {
        return signaturePad.confirm();
    }

    /**
     * The HTTP action is named cancel, but it calls SignaturePad.close(), so the endpoint name and
     * the business method differ.
     */
    @PostMapping("cancel")
    SignaturePadResult cancel() {
        return signaturePad.close();
    }

    @PostMapping("retry")
    SignaturePadResult retry() {
        return signaturePad.retry();
    }
}
