/*
 * Stand-in for the CardScan business-card reader SDK (de.u2d.cardscan). It talks to no scanner and
 * recognises nothing: it reports no card in the device, and a scan (of the device or of an image
 * file) reads no text, so every field is null. Unless told otherwise: putCard(texts) lays a card
 * with these texts into the stand-in, which the next scans then read.
 */
package de.u2d.cardscan;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardScan {

    private static final List<String> FIELDS = Arrays.asList("firstname", "lastname", "title", "company",
            "position", "street", "zip", "city", "country", "phone", "mobile", "fax", "email", "web");

    private static volatile Map<String, String> card;

    private Map<String, String> texts = new HashMap<>();

    /**
     * Lays a card with the given field texts into the stand-in; null takes it out again.
     */
    public static void putCard(Map<String, String> texts) {
        card = texts;
    }

    /**
     * @return the names of all fields the engine reads
     */
    public static List<String> getAllFields() {
        return FIELDS;
    }

    public boolean checkForCard() {
        return card != null;
    }

    public void scan() {
        read();
    }

    public void scanImage(String path) {
        read();
    }

    private void read() {
        Map<String, String> current = card;
        texts = current == null ? new HashMap<>() : new HashMap<>(current);
    }

    /**
     * @return the text of the field in the last scan, null when none was read
     */
    public String getText(String field) throws CRTKException {
        return texts.get(field);
    }

    public void terminate() {
        texts = new HashMap<>();
    }
}
