/*
 * Stand-in for the Evolis signature pad SDK (de.u2d.equipment). It talks to no pad: it only keeps
 * the plain status that the commands lead to (disclaimer shown, signature shown, signature
 * captured on confirm, inactive after close), and the captured signature it returns is a blank
 * image, since nothing was drawn. Standby images are accepted and dropped.
 */
package de.u2d.equipment;

import de.melrobex.stpad.api.exceptions.SigPadException;
import de.melrobex.stpad.enums.ImageType;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Base64;

import javax.imageio.ImageIO;

public class EvolisSignature {

    private SignatureStatus status = SignatureStatus.INACTIVE;

    public SignatureStatus status() {
        return status;
    }

    public void open() throws SigPadException {
        // no device to connect to
    }

    public void close() throws SigPadException {
        status = SignatureStatus.INACTIVE;
    }

    public void disclaimer(String text) throws SigPadException {
        status = SignatureStatus.SHOW_DISCLAIMER;
    }

    public void signature() throws SigPadException {
        status = SignatureStatus.SHOW_SIGNATURE;
    }

    public void retry() throws SigPadException {
        status = SignatureStatus.SHOW_SIGNATURE;
    }

    public void confirmSignature() throws SigPadException {
        status = SignatureStatus.SIGNATURE_CAPTURED;
    }

    /**
     * @return the signature as Base64 in the given format (PNG where Java writes no such format):
     *         a blank image three by one inch at the given dpi
     */
    public String getSignatureAsImage(int dpi, int penWidth, ImageType type) {
        BufferedImage image = new BufferedImage(3 * dpi, dpi, BufferedImage.TYPE_BYTE_GRAY);
        // white without Graphics2D, which needs a display when AWT is not headless (Application.main)
        Arrays.fill(((DataBufferByte) image.getRaster().getDataBuffer()).getData(), (byte) 255);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (!ImageIO.write(image, type.name().toLowerCase(), out)) {
                ImageIO.write(image, "png", out);
            }
            return Base64.getEncoder().encodeToString(out.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void setStandbyImage(BufferedImage image) throws SigPadException {
        // no device to show it
    }

    public void setDefaultStandbyImage() throws SigPadException {
        // no device to show it
    }
}
