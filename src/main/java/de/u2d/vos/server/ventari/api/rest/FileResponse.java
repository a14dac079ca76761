/*
 * Typed envelope for a file answer: the data carries the file name, the base64 content and the
 * MIME type, and can join them into a data URL.
 */
package de.u2d.vos.server.ventari.api.rest;

class FileResponse extends Response<FileResponse.FileResponseData> {

	static class FileResponseData {

		private String fileName;

		/**
		 * file content in base64
		 */
		private String content;

		private String mimeType;

		/**
		 * the file as data URL, e.g. "data:image/png;base64,AAAA"
		 */
		public String getAsBase64() {
			// Plain concatenation with no encoding step, so content is used as it arrived and has
			// to be base64 already.
			return "data:" + mimeType + ";base64," + content;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getMimeType() {
			return mimeType;
		}

		public void setMimeType(String mimeType) {
			this.mimeType = mimeType;
		}

	}

}
