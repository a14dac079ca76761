/*
 * Wraps the native CardScan engine. init must run before any other instance call. scanImage
 * decodes the image bytes and writes them to a uniquely named PNG under the configured path. It
 * hands that path to the engine and then deletes the file. Recognized text is read afterwards,
 * field by field, with getFieldValue. shutdown terminates the engine.
 */
package de.u2d.vos.server.bcr.cardscan;

import de.u2d.cardscan.CRTKException;
import de.u2d.cardscan.CardScan;
import de.u2d.vos.server.bcr.RecognitionError;
import de.u2d.vos.server.bcr.RecognitionException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

public class CardScanScanner {

    private CardScan cardScan;
    private String tmpImagePath;

    /**
     * get all fields that cardscan supports
     */
    public static List<String> getFieldNames() {
        // Static, so field names can be listed without creating an engine.
        return CardScan.getAllFields();
    }

    /**
     * create temporary a png file
     *
     * @param bytes
     * @param path
     * @throws IOException
     */
    private File createTemporaryPNG(byte[] bytes, String path) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
        // ImageIO.read returns null when no installed reader recognizes the bytes.
        BufferedImage image = ImageIO.read(bis);
        bis.close();
        File file = new File(path);
        file.mkdirs();
        ImageIO.write(image, "png", file);
        return file;
    }

    /**
     * Returns this so configuration can be chained onto the constructor.
     */
    public CardScanScanner pathTemporaryImage(String tmpImagePath) {
        this.tmpImagePath = tmpImagePath;
        return this;
    }

    /**
     * init cardscan
     *
     * @throws RecognitionException
     */
    public void init() throws RecognitionException {
        try {
            // Only Errors from the engine constructor are caught and wrapped as INIT_FAILED;
            // exceptions pass through unchanged.
            cardScan = new CardScan();
        } catch (Error e) {
            throw new RecognitionException(RecognitionError.INIT_FAILED, e);
        }
    }

    /**
     * shutdown cardscan
     */
    public void shutdown() {
        // cardScan is null until init succeeds, so calling this first throws NullPointerException.
        this.cardScan.terminate();
    }

    /**
     * scan a business card with the scanner
     */
    public void scanCard() throws RecognitionException {
        // A scan is started only when the engine reports a card is present.
        if (!cardScan.checkForCard()) {
            throw new RecognitionException(RecognitionError.MISSING_CARD);
        }

        cardScan.scan();
    }

    /**
     * scan a business card image
     *
     * @param image
     * @throws RecognitionException
     */
    public void scanImage(byte[] image) throws RecognitionException {
        // A random UUID name keeps concurrent or repeated scans from overwriting each other's temp
        // files.
        String pathImage = tmpImagePath + "/" + UUID.randomUUID() + ".png";

        // create temp image file
        File tmpFile = null;
        try {
            tmpFile = createTemporaryPNG(image, pathImage);
        } catch (IOException e) {
            throw new RecognitionException(RecognitionError.CREATE_TEMP_IMAGE_FAILED, e);
        }

        // The engine reads the image from disk, so the file must exist until this call returns.
        cardScan.scanImage(pathImage);

        // delete temp image file
        tmpFile.delete();
    }

    public String getFieldValue(String fieldName) throws RecognitionException {
        try {
            // Field values come from the most recent scan; engine failures surface as
            // READ_FIELD_VALUE_FAILED.
            return this.cardScan.getText(fieldName);
        } catch (CRTKException e) {
            throw new RecognitionException(RecognitionError.READ_FIELD_VALUE_FAILED, e);
        }
    }

}
