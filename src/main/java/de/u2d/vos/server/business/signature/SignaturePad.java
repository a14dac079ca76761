/*
 * Drives one signature pad device through a capture session and reports each step as a
 * SignaturePadResult. The component keeps one pad handle and the last captured image as instance
 * state, so every caller shares one session. start opens the connection and shows either the
 * configured disclaimer or the signature screen. confirm moves from the disclaimer to the
 * signature screen or accepts the signature, while retry and close act directly on the pad. After
 * each step buildResult turns the pad status into the actions a client may offer. Once a signature
 * is captured, buildResult reads it as a data URI and closes the connection.
 */
package de.u2d.vos.server.business.signature;

import de.melrobex.stpad.api.exceptions.SigPadException;
import de.u2d.equipment.EvolisSignature;
import de.u2d.equipment.SignatureStatus;
import de.u2d.vos.server.business.BusinessException;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SignaturePad {

    private static final Logger LOG = LoggerFactory.getLogger(SignaturePad.class);

    @Autowired
    private SignaturePadConfigService padConfigSrvc;

    /**
     * Created lazily by start, state and changeStandbyImage; confirm, retry and close use it
     * directly, so one of those three must have run first.
     */
    private EvolisSignature pad;

    /**
     * Holds the data URI between readImage and buildResult, and is cleared as soon as it has been
     * copied into a result.
     */
    private String base64Image;

    /**
     * Reads the pad status once and derives the offered actions from it; a status not listed here
     * leaves actions null, so the JSON omits them.
     */
    private SignaturePadResult buildResult() {
        SignatureStatus status = pad.status();
        SignaturePadResult result = new SignaturePadResult(status);

        List<SignaturePadAction> actions = new ArrayList<>();
        switch (status) {
            case INACTIVE:
                actions.add(SignaturePadAction.START);
                break;
            case SHOW_DISCLAIMER:
                actions.add(SignaturePadAction.CANCEL);
                actions.add(SignaturePadAction.CONFIRM);
                break;
            case SHOW_SIGNATURE:
                actions.add(SignaturePadAction.CANCEL);
                actions.add(SignaturePadAction.RETRY);
                actions.add(SignaturePadAction.CONFIRM);
                break;
            case SIGNATURE_CAPTURED:
                // readImage reads the image and closes the connection. The result then reports
                // INACTIVE and offers START so a new session can begin, while still carrying the
                // captured image.
                this.readImage();
                result.setSignature(base64Image);
                result.setStatus(SignatureStatus.INACTIVE);
                actions.add(SignaturePadAction.START);
                // Drops the image from component state once it is in the result, so the next
                // result does not carry it again.
                base64Image = null;
                break;
            default:
                // do nothing
        }
        if (!actions.isEmpty()) {
            result.setActions(actions);
        }
        return result;
    }

    private SignaturePadResult showDisclaimer(String text) {
        try {
            pad.disclaimer(text);
        }
        catch(SigPadException e) {
            // Device errors are logged and rethrown as BusinessException with a message key, here
            // signature-pad.disclaimer, for the client to resolve.
            LOG.info("show disclaimer failed", e);
            throw new BusinessException("signature-pad.disclaimer");
        }
        SignaturePadResult result = this.buildResult();
        // Echoes the shown text so the client can display the same disclaimer.
        result.setDisclaimer(text);
        return result;
    }

    private SignaturePadResult showSignature() {
        try {
            pad.signature();
        }
        catch(SigPadException e) {
            LOG.info("show signature failed", e);
            throw new BusinessException("signature-pad.signature");
        }
        return this.buildResult();
    }

    /**
     * Builds "data:<mime>;base64,<pad output>" using the stored image type, dpi and pen width.
     * With the defaults PNG, 150 and 3 the result starts with "data:image/png;base64,".
     */
    private void readImage() {
        SignaturePadConfig config = padConfigSrvc.loadSignaturePadConfig();
        StringBuilder base64 = new StringBuilder().append("data:");

        switch (config.getImageType()) {
            case BMP:
                base64.append("image/bmp");
                break;
            case GIF:
                base64.append("image/gif");
                break;
            case JPEG:
                base64.append("image/jpeg");
                break;
            case JPEG2000:
                base64.append("image/jp2");
                break;
            case PNG:
                base64.append("image/png");
                break;
            case PNM:
                base64.append("image/x-portable-anymap");
                break;
            case RAW:
                base64.append("image/x-panasonic-raw");
                break;
            case TIFF:
                base64.append("image/tiff");
                break;
            case WBMP:
                base64.append("image/vnd.wap.wbmp");
                break;
            // Any image type without its own case is labelled image/png.
            default:
                base64.append("image/png");
                break;
        }

        base64.append(";base64,").append(pad.getSignatureAsImage(config.getDpi(), config.getPenWidth(), config.getImageType()));
        base64Image = base64.toString();
        // Closes the connection once the image is read; the result that close builds is discarded
        // here.
        this.close();
    }

    /**
     * Reuses the pad object across sessions but opens it on each start. The config is reloaded
     * each time, so a changed disclaimer applies from the next session, and a blank one goes
     * straight to the signature screen.
     */
    public SignaturePadResult start() {
        if (pad == null) {
            pad = new EvolisSignature();
        }

        try {
            pad.open();
        }
        catch(SigPadException e) {
            LOG.info("could not establish a connection", e);
            throw new BusinessException("signature-pad.open");
        }

        SignaturePadConfig config = padConfigSrvc.loadSignaturePadConfig();
        if (config.hasDisclaimer()) {
            return this.showDisclaimer(config.getDisclaimer());
        }
        else {
            return this.showSignature();
        }
    }

    /**
     * On the disclaimer screen this opens the signature screen and discards showSignature's own
     * result; in any other status it asks the pad to confirm the signature. The returned result
     * comes from a fresh status read.
     */
    public SignaturePadResult confirm() {
        if (pad.status() == SignatureStatus.SHOW_DISCLAIMER) {
            this.showSignature();
        }
        else {
            try {
                pad.confirmSignature();
            }
            catch(SigPadException e) {
                LOG.info("could not confirm signature", e);
                throw new BusinessException("signature-pad.confirm-signature");
            }
        }
        return this.buildResult();
    }

    public SignaturePadResult retry() {
        try {
            pad.retry();
        }
        catch(SigPadException e) {
            LOG.info("could not execute retry", e);
            throw new BusinessException("signature-pad.retry");
        }
        return this.buildResult();
    }

    public SignaturePadResult close() {
        try {
            pad.close();
        }
        catch(SigPadException e) {
            LOG.info("could not close connection", e);
            throw new BusinessException("signature-pad.close");
        }
        return this.buildResult();
    }

    public SignaturePadResult state() {
        // Creating the pad here lets a client poll the status before any start call.
        if (pad == null) {
            pad = new EvolisSignature();
        }
        return this.buildResult();
    }

    /**
     * Opens its own connection and closes it in the finally block even when setting the image
     * fails. Unlike the other methods it passes SigPadException on unwrapped. An empty Optional
     * restores the pad's default standby image.
     */
    public void changeStandbyImage(Optional<BufferedImage> image) throws SigPadException {
        if (pad == null) {
            pad = new EvolisSignature();
        }
        pad.open();
        try {
            if (image.isPresent()) {
                pad.setStandbyImage(image.get());
            }
            else {
                pad.setDefaultStandbyImage();
            }
        } finally {
            pad.close();
        }
    }
}
