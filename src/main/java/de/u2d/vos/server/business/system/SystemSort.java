/*
 * Orders systems by name, case-sensitively. A null name sorts as an empty string, so it comes
 * first.
 */
package de.u2d.vos.server.business.system;

import java.util.Comparator;
import java.util.Objects;

public class SystemSort implements Comparator<VentariSystem> {

  @Override
  public int compare(final VentariSystem o1, final VentariSystem o2) {
    return Objects.toString(o1.getName(), "").compareTo(Objects.toString(o2.getName(), ""));
  }

}
