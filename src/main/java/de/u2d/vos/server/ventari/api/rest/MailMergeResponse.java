/*
 * Binds mail-merge replies, which may carry the merge list under "mailMerges" or "mailMerge". The
 * document may come either in dedicated PDF/ZIP fields or in a generic base64 field with a content
 * type. The determine methods pick whichever form is filled.
 */
package de.u2d.vos.server.ventari.api.rest;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.u2d.vos.server.ventari.dto.MailMerge;

import java.util.ArrayList;
import java.util.List;

class MailMergeResponse extends Response<MailMergeResponse.MailMergeResponseData> {

	static class MailMergeResponseData extends ResponseData {

		@JsonProperty("mailMerges")
		private List<MailMerge> result;

		@JsonProperty("mailMerge")
		private List<MailMerge> resultOld;

		@JsonProperty("pdfBase64")
		private String pdfBase64;

		@JsonProperty("zipBase64")
		private String zipBase64;

		/**
		 * content type of the file in base64
		 */
		@JsonProperty("contentType")
		private String contentType;

		/**
		 * file content in base64
		 */
		@JsonProperty("base64")
		private String base64;

		/**
		 * Prefers the newer list when it is non-empty; if both lists are missing or empty it
		 * returns a new empty list rather than null, so callers of listMailMerge can iterate
		 * directly.
		 */
		public List<MailMerge> determineResult() {
			if (result != null && !result.isEmpty()) {
				return result;
			} else if (resultOld != null && !resultOld.isEmpty()) {
				return resultOld;
			} else {
				return new ArrayList<>();
			}
		}

		/**
		 * Uses the generic field only when its content type mentions "pdf" (e.g.
		 * "application/pdf") and it has content; otherwise returns pdfBase64, which may be null.
		 */
		public String determinePDF() {
			if (contentType != null && contentType.contains("pdf") && base64 != null && !base64.isEmpty()) {
				return base64;
			} else {
				return pdfBase64;
			}
		}

		public String determineZIP() {
			if (contentType != null && contentType.contains("zip") && base64 != null && !base64.isEmpty()) {
				return base64;
			} else {
				return zipBase64;
			}
		}

		public List<MailMerge> getResult() {
			return result;
		}

		public void setResult(List<MailMerge> result) {
			this.result = result;
		}

		public List<MailMerge> getResultOld() {
			return resultOld;
		}

		public void setResultOld(List<MailMerge> resultOld) {
			this.resultOld = resultOld;
		}

		public String getPdfBase64() {
			return pdfBase64;
		}

		public void setPdfBase64(String pdfBase64) {
			this.pdfBase64 = pdfBase64;
		}

		public String getZipBase64() {
			return zipBase64;
		}

		public void setZipBase64(String zipBase64) {
			this.zipBase64 = zipBase64;
		}

	}

}
