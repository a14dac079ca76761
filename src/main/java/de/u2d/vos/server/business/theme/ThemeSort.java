/*
 * Orders themes by name, case-sensitively; a null name counts as empty and sorts first.
 */
package de.u2d.vos.server.business.theme;

import java.util.Comparator;
import java.util.Objects;

public class ThemeSort implements Comparator<Theme> {

  @Override
  public int compare(final Theme o1, final Theme o2) {
    return Objects.toString(o1.getName(), "").compareTo(Objects.toString(o2.getName(), ""));
  }

}
