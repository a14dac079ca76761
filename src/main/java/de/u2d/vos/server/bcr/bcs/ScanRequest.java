package de.u2d.vos.server.bcr.bcs;

import java.util.List;

/**
 * Body of a scan request to BCS: the image as sent by the client (a data URL), the BCS field names
 * to read and the languages of the card.
 */
class ScanRequest {

    private String image;

    private List<String> fields;

    private List<String> languages;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public List<String> getFields() {
        return fields;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }

    public List<String> getLanguages() {
        return languages;
    }

    public void setLanguages(List<String> languages) {
        this.languages = languages;
    }

}
