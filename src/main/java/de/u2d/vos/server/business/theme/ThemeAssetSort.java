/*
 * Orders theme assets by name, case-sensitively. Both names must be non-null.
 */
package de.u2d.vos.server.business.theme;

import java.util.Comparator;

public class ThemeAssetSort implements Comparator<ThemeAsset> {
  @Override
  public int compare(ThemeAsset o1, ThemeAsset o2) {
    return o1.getName().compareTo(o2.getName());
  }

}
