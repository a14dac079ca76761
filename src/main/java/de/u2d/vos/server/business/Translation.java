/*
 * An embeddable JPA value that holds a German and an English text, each mapped as a large-object
 * column, and picks one by language code.
 */
package de.u2d.vos.server.business;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Lob;

@Embeddable
public class Translation implements Serializable {

    private static final long serialVersionUID = 1L;

    @Lob
    @Column
    private String de;

    @Lob
    @Column
    private String en;

    public Translation() {
    }

    public Translation(String deText, String en) {
        this.de = deText;
        this.en = en;
    }

    public String get(String lang) {
        // Codes are matched case-insensitively, so "DE" and "de" both select the German text.
        if ("de".equalsIgnoreCase(lang)) {
            return this.de;
        }
        if ("en".equalsIgnoreCase(lang)) {
            return this.en;
        }
        // Any other code, including null, falls back to the German text.
        return this.de;
    }

    public String getDe() {
        return this.de;
    }

    public void setDe(String deText) {
        this.de = deText;
    }

    public String getEn() {
        return this.en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    @Override
    public String toString() {
        return "Translation{de=" + this.de + ", en=" + this.en + "}";
    }

}
