/*
 * Lets an admin upload a picture to use as the standby image of the signature pad. The upload is
 * decoded with ImageIO and handed to SignaturePad as an Optional; any read or pad error becomes an
 * error alert on the same page.
 */
package de.u2d.vos.server.web.admin.signature;

import de.melrobex.stpad.api.exceptions.SigPadException;
import de.u2d.vos.server.business.signature.SignaturePad;
import de.u2d.vos.server.infrastructure.MessageResolver;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import javax.imageio.ImageIO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;

@Controller
@RequestMapping("/admin/a/signature-pad/standby")
public class SignaturePadStandbyPage {
    private static final String TEMPLATE = "signaturepad/standby";

    @Autowired
    MessageResolver msg;

    @Autowired
    SignaturePad signaturePad;

    @GetMapping
    public String loadStandby(Model m) {
        return TEMPLATE;
    }

    @PostMapping(params = "upload")
    public String uploadImage(@RequestParam("uploadImage")MultipartFile file, Model m) {
        try {
			BufferedImage image = null;
			// An absent or empty upload leaves image null, so the pad receives an empty Optional.
			if (file != null && file.getBytes() != null && file.getBytes().length > 0) {
				// ImageIO.read leaves the stream open, so it is closed here.
				try (InputStream in = file.getInputStream()) {
					// ImageIO.read returns null when no installed reader recognises the data,
					// which also ends as an empty Optional.
					image = ImageIO.read(in);
				}
			}
			signaturePad.changeStandbyImage(Optional.ofNullable(image));
		} catch (IOException | SigPadException e) {
			m.addAttribute("alertError", msg.get("signaturepadconfig.standby.error.upload"));
		}
        return TEMPLATE;
    }
}
