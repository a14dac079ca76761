/*
 * JPA entity for a desk-client theme: a name, a large style text, navbar and container settings, a
 * default flag and its uploaded assets. The id comes from theme_seq and is the only basis of
 * equality.
 */
package de.u2d.vos.server.business.theme;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.validation.constraints.NotNull;

/**
 * Look of the desk client for the events using it. The style may name assets as %name% tokens
 * (see ThemeTokenReplacer).
 */
@Entity
@SequenceGenerator(name = "theme_generator", sequenceName = "theme_seq", allocationSize = 1)
public class Theme implements Serializable {

  private static final long serialVersionUID = 2L;

  @Id
  @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "theme_generator")
  private Integer id;

  private String name;

  @Lob
  private String style;

  @NotNull
  @Enumerated(EnumType.STRING)
  private NavbarExpand navbarExpand = NavbarExpand.LG;

  @Enumerated(EnumType.STRING)
  private Container container;

  private boolean defaultTheme;

  /**
   * Assets are removed with their theme. Saving a theme bound from the form leaves them untouched.
   */
  @OneToMany(mappedBy = "theme", cascade = CascadeType.REMOVE)
  private List<ThemeAsset> assets = new ArrayList<>();

  public Theme() {}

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
    final Theme other = (Theme) obj;
    // Unsaved themes all have a null id and count as equal.
    return Objects.equals(id, other.id);
  }

  public Integer getId() {
    return id;
  }

  public void setId(final Integer id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public String getStyle() {
    return style;
  }

  public void setStyle(final String style) {
    this.style = style;
  }

  public NavbarExpand getNavbarExpand() {
    return navbarExpand;
  }

  public void setNavbarExpand(final NavbarExpand navbarExpand) {
    this.navbarExpand = navbarExpand;
  }

  public Container getContainer() {
    return container;
  }

  public void setContainer(final Container container) {
    this.container = container;
  }

  public boolean isDefaultTheme() {
    return defaultTheme;
  }

  public void setDefaultTheme(final boolean defaultTheme) {
    this.defaultTheme = defaultTheme;
  }

  /**
   * Returns the live list; the link is stored by ThemeAsset.theme, so adding to this list alone
   * does not assign an asset.
   */
  public List<ThemeAsset> getAssets() {
    return assets;
  }

  public void setAssets(final List<ThemeAsset> assets) {
    this.assets = assets;
  }
}
