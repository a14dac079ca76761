/*
 * JPA entity for one uploaded file of a theme: its name, content type, raw bytes in a large-object
 * column, a byte size and a modification time. The id comes from theme_asset_seq and is the only
 * basis of equality, so the copy constructor yields an instance equal to its source.
 */
package de.u2d.vos.server.business.theme;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * An uploaded file of a theme, served under its name.
 */
@Entity
@SequenceGenerator(name = "theme_asset_generator", sequenceName = "theme_asset_seq", allocationSize = 1)
public class ThemeAsset implements Serializable {

  private static final long serialVersionUID = 2L;

  @Id
  @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "theme_asset_generator")
  private Long id;

  /**
   * Owning side of Theme.assets: setting this reference is what attaches the asset to a theme in
   * the database.
   */
  @ManyToOne
  private Theme theme;

  private String name;

  private String contentType;

  @Lob
  private byte[] data;

  /**
   * Kept separately from data; setData does not update it, so callers must set both.
   */
  private long size;

  /**
   * TIMESTAMP keeps the time of day along with the date.
   */
  @Temporal(TemporalType.TIMESTAMP)
  private Date modified;

  public ThemeAsset() {}

  /**
   * Copies every field, including id and theme; the data array is shared.
   */
  public ThemeAsset(final ThemeAsset asset) {
    // Copying the id makes the copy equal to the original and lets it stand for the same row.
    this.id = asset.id;
    this.theme = asset.theme;
    this.name = asset.name;
    this.contentType = asset.contentType;
    this.data = asset.data;
    this.size = asset.size;
    this.modified = asset.modified;
  }

  /**
   * Equality and hash use only the id.
   */
  @Override
  public int hashCode() {
    return Objects.hash(id);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    final ThemeAsset other = (ThemeAsset) obj;
    // A null id before saving makes all unsaved assets equal.
    return Objects.equals(id, other.id);
  }

  public Long getId() {
    return id;
  }

  public void setId(final Long id) {
    this.id = id;
  }

  public Theme getTheme() {
    return theme;
  }

  public void setTheme(final Theme theme) {
    this.theme = theme;
  }

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public String getContentType() {
    return contentType;
  }

  public void setContentType(final String contentType) {
    this.contentType = contentType;
  }

  public byte[] getData() {
    return data;
  }

  public void setData(final byte[] data) {
    this.data = data;
  }

  public long getSize() {
    return size;
  }

  public void setSize(final long size) {
    this.size = size;
  }

  public Date getModified() {
    return modified;
  }

  public void setModified(final Date modified) {
    this.modified = modified;
  }
}
