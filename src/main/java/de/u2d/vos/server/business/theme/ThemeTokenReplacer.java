package de.u2d.vos.server.business.theme;

import java.util.Map;

public class ThemeTokenReplacer {

  /**
   * Replaces each %name% token whose name is a key of valuesByKey with its value. Unlike
   * TokenReplacer, anything else (unknown tokens, the % of CSS values, spacing) stays as it is, so
   * "url(%logo.png%); width: 50%" gives "url(/x/logo.png); width: 50%". Null gives "".
   */
  public static String replace(final String value, final Map<String, String> valuesByKey) {
    if (value == null) return "";

    String result = value;
    for (Map.Entry<String, String> e : valuesByKey.entrySet()) {
      result = result.replace("%" + e.getKey() + "%", e.getValue());
    }
    return result;
  }
}
