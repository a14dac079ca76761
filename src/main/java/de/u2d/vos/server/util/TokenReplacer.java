/*
 * Fills %key% tokens in a text from a field map, then collapses double spaces and trims the
 * result.
 */
package de.u2d.vos.server.util;

import java.util.Map;

public class TokenReplacer {

	public static String replace(String value, Map<String, String> fieldData) {
		if (value == null || value.isEmpty()) return "";
		
		StringBuilder sb = new StringBuilder(value);
		
		int start = -1;
		int from = 0;
		// Unknown or null-valued keys become empty and func: keys become one space; e.g. "Dear
		// %title% %name%" with only name=Smith becomes "Dear  Smith", then "Dear Smith".
		while ((start = sb.indexOf("%", from)) > -1) {
			int end = sb.indexOf("%", start + 1) + 1;
			// A % with no closing partner makes end 0, which stops replacement and leaves the rest
			// unchanged.
			if (end == 0) break;
			
			String key = sb.substring(start, end).replaceAll("%", "");
			String field = "";
			if (key.startsWith("func:")) {
				field = " ";
			} else if (fieldData.containsKey(key) && fieldData.get(key) != null) {
				field = fieldData.get(key);
			}
			
			sb.replace(start, end, field);
			// goes on behind the inserted value, so a % in it is kept as text
			from = start + field.length();
		}
		
		while (sb.indexOf("  ") >= 0) {
			int idx = sb.indexOf("  ");
			sb.replace(idx, idx+2, " ");
		}
		
		return sb.toString().trim();
	}
}
