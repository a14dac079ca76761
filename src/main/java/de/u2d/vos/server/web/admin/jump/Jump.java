/*
 * Pairs a name with a URL and converts both to and from a single Base64 text key.
 */
package de.u2d.vos.server.web.admin.jump;

import java.util.Base64;

public class Jump {
	
	/** Decodes a key of the form Base64("name;url"). */
	public static Jump parse(String jumpKey) {
		// Only the first two ';'-separated parts are used, and a key with no ';' throws
		// ArrayIndexOutOfBoundsException.
		String[] splitted = new String(Base64.getDecoder().decode(jumpKey)).split(";");
		return new Jump(splitted[0], splitted[1]);
	}
	
	
	private String name;
	private String url;
	
	public Jump(String name, String url) {
		this.name = name;
		this.url = url;
	}
	public String toKey() {
		String value = name + ";" + url;
		return Base64.getEncoder().encodeToString(value.getBytes()); 
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	} 
}
