package de.u2d.vos.server.ventari.dto;

/**
 * File uploaded to a participant field, with its decoded content.
 */
public class File {

	// -------------------- Attributes --------------------

	private String name;

	private byte[] content;

	private String mimeType;

	// -------------------- Getters & Setters --------------------

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
}
