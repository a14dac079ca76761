/*
 * Renders one side of a CardTemplate, either into a BufferedImage through createAsImage or onto a
 * printer page through the Printable callback print. Both paths go through createCardSide, which
 * stores the target Graphics2D in g and the horizontal scale in scaleFactor. The add and bounds
 * helpers draw on that shared g, so they work only after createCardSide has set it. Text, QR,
 * image and condition values are filled from fieldData by TokenReplacer before use.
 */
package de.u2d.vos.server.cardprint;

import com.google.zxing.EncodeHintType;

import de.u2d.vos.server.util.TokenReplacer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;

import javax.imageio.ImageIO;

import net.glxn.qrgen.QRCode;
import net.glxn.qrgen.image.ImageType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CardCreator implements Printable {

    private final static Logger LOG = LoggerFactory.getLogger(CardPrinterJob.class);
    /**
     * Marker inside a field value that splits it into separate lines; it is used only when the
     * filled text is wider than its field.
     */
    private static String FUNC_LINEBREAK = "%func:linebreak_tolong%";

    private CardTemplate card;
    private Map<String, String> fieldData;
    private Graphics2D g; 
    /**
     * Ratio of printable width to card width, set per side. Font sizes are divided by it because g
     * is already scaled by it, so a font size of 10 with a ratio of 0.5 becomes a 20-point font
     * drawn at half size.
     */
    private double scaleFactor = 1.0;
    private boolean showBounds;

    public CardCreator(final CardTemplate card, final Map<String, String> fieldData, final boolean showBounds) {
        this.card = card;
        this.fieldData = fieldData;
        this.showBounds = showBounds;
    }

    /**
     * Fills the placeholders in value from fieldData, then upper- or lower-cases the result for UP
     * or LOW; any other transform, including null, leaves it unchanged.
     */
    private String createValue(final String value, final CardField.Transform transform) {
        final String filledValue = TokenReplacer.replace(value, fieldData);
        if (filledValue.isEmpty()) {
        	return filledValue;
        }
        if (CardField.Transform.UP.equals(transform)) {
            return filledValue.toUpperCase();
        } else if (CardField.Transform.LOW.equals(transform)) {
            return filledValue.toLowerCase();
        }
        return filledValue;
    }

    /**
     * draws the text with alignment, the addY is necessary to support also multiline texts
     */
    private void writeText(final TextLayout layout, final CardField f, final int addY) {
        final float textHeight = layout.getAscent() - layout.getDescent();
        final float textWidth = Double.valueOf(layout.getBounds().getWidth()).floatValue();

        float fontX = f.x;
        float fontY = f.y + textHeight + addY;
        // Horizontal position: with f.x 10, f.width 100 and a 40-wide text, CENTER starts at 40,
        // RIGHT at 70 and anything else at 10.
        if (CardField.Alignment.CENTER.equals(f.getAlign())) {
            fontX = f.x + f.width/2 - textWidth/2;
        } else if (CardField.Alignment.RIGHT.equals(f.getAlign())) {
            fontX = f.x + f.width - textWidth;
        }

        // MIDDLE centers on the field's height and ignores addY; BOTTOM puts the baseline on the
        // bottom edge and moves each later line up by addY.
        if (CardField.Alignment.MIDDLE.equals(f.getVerticalAlign())) {
            fontY = f.y + f.height/2 + textHeight/2;
        } else if (CardField.Alignment.BOTTOM.equals(f.getVerticalAlign())) {
            fontY = f.y + f.height - addY;
        }

        // Rotation turns around the field's top-left corner on a copy of g, so the transform of g
        // stays untouched for the next elements.
        if (f.rotation != 0) {
            final Graphics2D gRotate = (Graphics2D) g.create();
	        gRotate.rotate(Math.toRadians(f.rotation), f.x, f.y);
	        layout.draw(gRotate, fontX, fontY);
            gRotate.dispose();
        } else {
            layout.draw(g, fontX, fontY);
        }
    }

    /**
     * draws red border for debug
     */
    private void printBounds(final CardElement e, double rotation) {
        if (showBounds) {
            g.setColor(Color.RED);
            if (rotation != 0) {
                final Graphics2D gRotate = (Graphics2D) g.create();
                gRotate.rotate(Math.toRadians(rotation), e.x, e.y);
                gRotate.drawRect(e.x, e.y, e.width, e.height);
                gRotate.dispose();
            } else {
                g.drawRect(e.x, e.y, e.width, e.height);
            }
        }
    }

    private void addField(final CardField f) {
        if (f.hasValue()) {
            g.setColor(Color.decode(f.getColor()));

            // calculate the font size
            final int size = Double.valueOf(f.getFontSize()/scaleFactor).intValue();
            // bold and italic are never combined.
            int style = Font.PLAIN; 
            if (CardField.FontStyle.BOLD.equals(f.getFontStyle())) {
                style = Font.BOLD;
            } else if (CardField.FontStyle.ITALIC.equals(f.getFontStyle())) {
                style = Font.ITALIC;
            }
            final Font font = new Font(f.getFontFamily(), style, size);
            final FontRenderContext frc = new FontRenderContext(null, true, true);

            String value = createValue(f.getValue(), f.getTransform());
            // TextLayout rejects an empty string with IllegalArgumentException, so empty text
            // draws nothing.
            if (!value.isEmpty()) {
                TextLayout layout = new TextLayout(value, font, frc);
                Rectangle r =  layout.getPixelBounds(null, 0, 0);
	
	            // Splitting happens only when the one-line pixel width exceeds the field and the
	            // raw value holds the line-break marker; each part is then filled on its own.
	            if (r.width > f.width && f.getValue().contains(FUNC_LINEBREAK)) {
	                int addY = 0;
	                final String[] splitted = f.getValue().split(FUNC_LINEBREAK);
	
	                // bottom aligned lines are drawn from the bottom up, so the last line comes first
	                if (CardField.Alignment.BOTTOM.equals(f.getVerticalAlign())) {
	                    Collections.reverse(Arrays.asList(splitted));
	                }
	
	                for (final String part : splitted) {
	                    value = createValue(part, f.getTransform());
	                    // a part that resolves to empty text is no line
	                    if (value.isEmpty()) {
	                        continue;
	                    }
	                    layout = new TextLayout(value, font, frc);
	                    r =  layout.getPixelBounds(null, 0, 0);
	                    writeText(layout, f, addY); 
	
	                    if (f.getLineHeight() != null) {
                            addY += f.getLineHeight().intValue();
	                    } else {
	                        addY += r.height;
	                    }
	
	                }
	            } else {
	                writeText(layout, f, 0);
	            }
            }
        }
    }

    public void addQR(final CardQR qr) {
	    // Null or empty values draw nothing. Other values are filled and encoded as a QR code of
	    // the element's size with a one-module margin.
	    if (qr.getValue() != null && !qr.getValue().isEmpty()) {
            final String value = TokenReplacer.replace(qr.getValue(), fieldData);

            // render the QR code into an RGB image
            try {
                // QRGen writes the PNG to a file, which ImageIO reads back. It is then copied into
                // an opaque 3-byte BGR image and drawn without rotation. An IOException only logs
                // a warning and skips the code.
                final BufferedImage qrCode = ImageIO.read(QRCode.from(value).to(ImageType.PNG).withSize(qr.width, qr.height)
                                            .withHint(EncodeHintType.MARGIN, 1)
                                            .withHint(EncodeHintType.MIN_SIZE, 20).file());
                final BufferedImage qrCodeImage = new BufferedImage(qrCode.getWidth(), qrCode.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
                qrCodeImage.getGraphics().drawImage(qrCode, 0, 0, null);

                g.drawImage(qrCodeImage, qr.x, qr.y, qr.width, qr.height, null);
            } catch (final IOException e) {
                LOG.warn("could not generate qr code image", e);
            }
        }
    }

    /**
     * adds an image to the card, the image is read as base64 and is drawn with rotation
     * @param img
     */
    public void addImage(final CardImage img) {
        final String value = TokenReplacer.replace(img.getValue(), fieldData);
        // The value must hold a comma; the text between the first and second comma is taken as
        // Base64, as in a data URL such as data:image/png;base64,....
        if (value == null || value.isEmpty() || !value.contains(",")) {
            return;
        }

        try {
            final String base64Image = value.split(",")[1];
            // The MIME decoder ignores line breaks and other characters outside the Base64
            // alphabet. IOExceptions from reading are printed and the image is skipped.
            final byte[] bytes = Base64.getMimeDecoder().decode(base64Image);
            final ByteArrayInputStream bis = new ByteArrayInputStream(bytes);

            final BufferedImage bufferedImg = ImageIO.read(bis);
            bis.close();
            
            if (img.rotation != 0) {
                final Graphics2D gRotate = (Graphics2D) g.create();
                gRotate.rotate(Math.toRadians(img.rotation), img.x, img.y);
                gRotate.drawImage(bufferedImg, img.x, img.y, img.width, img.height, null);
                gRotate.dispose();
            } else {
                g.drawImage(bufferedImg, img.x, img.y, img.width, img.height, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void addConditionalImage(final CardConditionalImage img) {
        // The filled value acts only as a switch: when it is non-empty, the named file under
        // data/images, relative to the working directory, is drawn. A missing file or a read error
        // leaves the spot blank.
        final String value = TokenReplacer.replace(img.getValue(), fieldData);
        if (value == null || value.isEmpty() || img.getImage() == null || img.getImage().isEmpty()) {
            return;
        }

        try {
            final File imageFile = new File("data/images/" + img.getImage());

            if (!imageFile.exists()) {
                return;
            }

            final BufferedImage bufferedImg = ImageIO.read(imageFile);

            if (img.rotation != 0) {
                final Graphics2D gRotate = (Graphics2D) g.create();
                gRotate.rotate(Math.toRadians(img.rotation), img.x, img.y);
                gRotate.drawImage(bufferedImg, img.x, img.y, img.width, img.height, null);
                gRotate.dispose();
            } else {
                g.drawImage(bufferedImg, img.x, img.y, img.width, img.height, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Graphics2D createCardSide(final CardSide side, final Graphics2D graphic, final double imageableWidth, final double imageableHeight) {
        this.g = graphic;

        // Scaling maps card units onto the printable area. x and y get separate factors, so a page
        // with other proportions stretches the card; only the x factor is kept for font sizes.
        scaleFactor = imageableWidth/card.getWidth();
        g.scale(scaleFactor, imageableHeight/card.getHeight());

        if (side.getImage() != null) {
            final String background = side.getImage();
            BufferedImage buffered = null;
            try {
                // A background containing "base64," is decoded from the text after its first
                // comma; any other string is read as a file path. If loading yields no image, the
                // side is drawn without a background.
                if (background.contains("base64,")) {
                    final String base64Image = background.split(",")[1];
                    final byte[] bytes = Base64.getMimeDecoder().decode(base64Image);
                    final ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                    buffered = ImageIO.read(bis);
                    bis.close();
                } else {
                    buffered = ImageIO.read(new File(background));
                }
            } catch (final IOException e) {
                e.printStackTrace();
            }
            if (buffered != null) {
                // fill the whole card with the background
                g.drawImage(buffered, 0, 0, card.getWidth(), card.getHeight(), null);
            }
        }

        // Elements are drawn in list order, so later ones cover earlier ones, and each gets its
        // outline right after it. QR codes keep rotation 0.
        for (final CardElement e : side.getElements()) {

            double rotation = 0;
            if (e instanceof CardField) {
                addField((CardField)e);
                rotation = ((CardField)e).rotation;
            } else if (e instanceof CardQR) {
                addQR((CardQR)e);
            } else if (e instanceof CardImage) {
            	addImage((CardImage)e);
                rotation = ((CardImage)e).rotation;
            } else if (e instanceof CardConditionalImage) {
                addConditionalImage((CardConditionalImage)e);
                rotation = ((CardConditionalImage)e).rotation;
            }

            printBounds(e, rotation);
        }

        return g;
    }

    /**
     * The image is card-sized in card units (85 mm at 4 per mm gives 340 pixels), so the scale in
     * createCardSide is 1. The card is a white rounded rectangle with 26-wide corner arcs, shrunk
     * by the 1-pixel border so that its outline stays inside the image.
     */
    public BufferedImage createAsImage(final CardSide side, final float resizeFactor) {
        // create image with vos card size
        final int border = 1;
        final int imageW = card.getWidth(); 
        final int imageH = card.getHeight();
        BufferedImage image = new BufferedImage(imageW, imageH, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        final RoundRectangle2D cardRect = new RoundRectangle2D.Double(0, 0, imageW - border, imageH - border, 26, 26);
        g2d.setPaint(Color.WHITE);
        g2d.fill(cardRect);

        if (side != null) {
            // SrcAtop draws only where the card already has paint, so content stays inside the
            // rounded corners; Src is restored before the border is drawn.
            g2d.setComposite(AlphaComposite.SrcAtop); // do not overwrite card
            createCardSide(side, g2d, imageW, imageH);
            g2d.setComposite(AlphaComposite.Src);
        }

        // draw card border
        g2d.setColor(Color.BLACK);
        g2d.draw(cardRect);

        // resize image
        if (resizeFactor != 1) {
            int newWidth = Math.round(imageW * resizeFactor);
            int newHeight = Math.round(imageH * resizeFactor);

            final Image scaledImage = image.getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH);
            final BufferedImage resizedImage = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
            g2d = resizedImage.createGraphics();
            g2d.drawImage(scaledImage, 0, 0, null);
            g2d.dispose();
            return resizedImage;
        } else {
            g2d.dispose();
            return image;
        }
    }

    @Override
    public int print(final Graphics g, final PageFormat pf, final int page)
            throws PrinterException {

        // Page 0 is the front and page 1 the back; later pages do not exist. The graphics are
        // moved to the imageable origin first.
        if (page > 1) {
            return NO_SUCH_PAGE;
        }

        final Graphics2D g2d = (Graphics2D)g;
        
        g2d.translate(pf.getImageableX(), pf.getImageableY());

        CardSide side;

        if (page == 1) {
            side = card.getBack();
            if (side == null || side.isEmpty()) {
                return NO_SUCH_PAGE;
            }
        } else {
            // A missing or empty front still counts as a page, so the back keeps index 1; a
            // missing or empty back ends the job.
            side = card.getFront();
            if (side == null || side.isEmpty()) {
                return Printable.PAGE_EXISTS;
            }
        }

        createCardSide(side, g2d, pf.getImageableWidth(), pf.getImageableHeight());

        return Printable.PAGE_EXISTS;
    }
}
