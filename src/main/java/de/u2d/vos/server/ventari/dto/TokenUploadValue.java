/*
 * A token/value entry that turns a base64 data string into an UploadValue holding a file name and
 * the payload, and then clears the raw value. Because of NON_NULL, null properties are left out
 * when Jackson serializes it. After parsing, the output therefore carries uploadValue rather than
 * value.
 */
package de.u2d.vos.server.ventari.dto;

import com.fasterxml.jackson.annotation.JsonInclude;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class TokenUploadValue extends TokenValue {

	// -------------------- Attributes --------------------

	private UploadValue uploadValue;

	// -------------------- Sub classes --------------------

	public static class UploadValue {

		private String name;
		private String content;

		public UploadValue() {

		}

		public UploadValue(String name, String content) {
			this.name = name;
			this.content = content;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}
	}

	// -------------------- Constructors --------------------

	public TokenUploadValue() {

	}

	public TokenUploadValue(String token, String value) {
		super(token, value);
		// Parsing runs at once, so the incoming string never stays in value.
		parseValue();
	}

	// -------------------- Methods --------------------

	public TokenUploadValue parseValue() {
		// With a null token or value nothing is parsed and the value is kept as is.
		if(token == null || value == null) {
			return this;
		}

		String content = null;
		String name = "upload";

		// For "data:image/png;base64,AAAA" the header is "data:image/png;base64", the name becomes
		// "upload.png" and the content is "AAAA". Only the text between the first and second comma
		// is kept. Unknown image types fall back to ".jpg".
		if(value.contains(",") && value.contains("base64")) {
			// The -1 limit keeps an empty trailing piece, so "…base64," still has index 1 and
			// yields empty content.
			String[] splitted = value.split(",", -1);
			content = splitted[1];
			if(splitted[0].contains("image/jpeg")) {
				name += ".jpg";
			}
			else if(splitted[0].contains("image/png")) {
				name += ".png";
			}
			else if(splitted[0].contains("image/gif")) {
				name += ".gif";
			}
			else {
				name += ".jpg";
			}
		}

		// The value is cleared even when no payload was found, so a string without a comma or
		// "base64" is dropped and uploadValue is left unchanged.
		value = null;

		if(content == null || content.isEmpty()) {
			return this;
		}

		uploadValue = new UploadValue(name, content);

		return this;
	}

	// -------------------- Getters & Setters --------------------

	public UploadValue getUploadValue() {
		return uploadValue;
	}

	public void setUploadValue(UploadValue uploadValue) {
		this.uploadValue = uploadValue;
	}
}
