/*
 * Orders users by login, case-sensitively. A null login sorts as an empty string.
 */
package de.u2d.vos.server.business.user;

import java.util.Comparator;
import java.util.Objects;

public class UserSort implements Comparator<User> {

  @Override
  public int compare(final User u1, final User u2) {
    return Objects.toString(u1.getLogin(), "").compareTo(Objects.toString(u2.getLogin(), ""));
  }

}
