/*
 * Carries what a download link needs, serialised to JSON and encrypted by DownloadTokenProvider:
 * the Ventari token id, the creation time in epoch milliseconds, the event id, and either a field
 * part or a mail merge part.
 */
package de.u2d.vos.server.web.api.download;

import com.fasterxml.jackson.annotation.JsonInclude;

public class DownloadToken {

	private String vti;
	private long   created;
	private int    event;

	/**
	 * Null parts are left out of the JSON, which keeps the encrypted token and the resulting URL
	 * shorter.
	 */
	@JsonInclude (JsonInclude.Include.NON_NULL)
	private FieldDownload field;

	@JsonInclude (JsonInclude.Include.NON_NULL)
	private MailMergeDownload mailMerge;

	/**
	 * The kind of download is derived from which part is set; DownloadApi checks isField first, so
	 * a token with both parts is served as a field download.
	 */
	public boolean isField () {
		return field != null;
	}

	public boolean isMailMerge () {
		return mailMerge != null;
	}

	public String getVti() {
		return vti;
	}

	public void setVti(String vti) {
		this.vti = vti;
	}

	public long getCreated() {
		return created;
	}

	public void setCreated(long created) {
		this.created = created;
	}

	public int getEvent() {
		return event;
	}

	public void setEvent(int event) {
		this.event = event;
	}

	public FieldDownload getField() {
		return field;
	}

	public void setField(FieldDownload field) {
		this.field = field;
	}

	public MailMergeDownload getMailMerge() {
		return mailMerge;
	}

	public void setMailMerge(MailMergeDownload mailMerge) {
		this.mailMerge = mailMerge;
	}
}
