/*
 * Persists the signature pad settings: an optional disclaimer text, the output image type, the
 * resolution in dpi and the pen width, which default to PNG, 150 and 3. SignaturePadConfigService
 * keeps the settings as a single row with id 1. SignaturePad reads them on each start and on each
 * image read. Equality and hashing follow id.
 */
package de.u2d.vos.server.business.signature;

import de.melrobex.stpad.enums.ImageType;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.validation.constraints.Size;

@Entity
public class SignaturePadConfig implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    private Integer id;

    /**
     * The 300-character limit is enforced both by bean validation and by the column length.
     */
    @Size(max = 300)
    @Column(length = 300)
    private String disclaimer;

    @Enumerated(EnumType.STRING)
    @Column(nullable = false)
    private ImageType imageType = ImageType.PNG;

    private int dpi = 150;

    private int penWidth = 3;

    public SignaturePadConfig() {
        // do nothing
    }

    public SignaturePadConfig(Integer id) {
        this();
        this.id = id;
    }

    public SignaturePadConfig(SignaturePadConfig padConfig) {
        this();

        this.id = padConfig.id;
        this.imageType = padConfig.imageType;
        this.dpi = padConfig.dpi;
        this.penWidth = padConfig.penWidth;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.id);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && this.getClass() == obj.getClass()) {
            SignaturePadConfig other = (SignaturePadConfig) obj;
            return Objects.equals(this.id, other.id);
        } else {
            return false;
        }
    }

    /**
     * Null, empty or whitespace-only text counts as no disclaimer; for example "  " returns false,
     * and start then goes straight to the signature screen.
     */
    public boolean hasDisclaimer() {
        return disclaimer != null && ! disclaimer.trim().isEmpty();
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getDisclaimer() {
        return disclaimer;
    }

    public void setDisclaimer(String disclaimer) {
        this.disclaimer = disclaimer;
    }

    public ImageType getImageType() {
        return imageType;
    }

    public void setImageType(ImageType imageType) {
        this.imageType = imageType;
    }

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }

    public int getPenWidth() {
        return penWidth;
    }

    public void setPenWidth(int penWidth) {
        this.penWidth = penWidth;
    }
}
