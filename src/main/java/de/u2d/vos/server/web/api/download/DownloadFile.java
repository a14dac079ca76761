package de.u2d.vos.server.web.api.download;

/**
 * File content with the name and media type the download response is sent with.
 */
class DownloadFile {

	private String name;
	private String mediaType;
	private byte[] data;

	DownloadFile(String name, String mediaType, byte[] data) {
		this.name = name;
		this.mediaType = mediaType;
		this.data = data;
	}

	public long getContentLength() {
		return data.length;
	}

	public String getName() {
		return name;
	}

	public String getMediaType() {
		return mediaType;
	}

	public byte[] getData() {
		return data;
	}
}
