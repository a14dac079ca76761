/*
 * Describes a mail merge download: the base file name, the mail merge and language ids, and the
 * participants to render. The no-argument constructor and setters let Jackson rebuild it from the
 * token JSON.
 */
package de.u2d.vos.server.web.api.download;

class MailMergeDownload {

	/**
	 * Ten seconds, far shorter than a field download, so a mail merge link has to be used almost
	 * as soon as it is created.
	 */
	static long       VALIDITY = 10; // seconds
	private  String   name;
	private  int      mailMergeId;
	/**
	 * One id yields a single PDF in DownloadApi; any other count yields a ZIP with one PDF per id.
	 */
	private  Integer[] participantIds;
	/**
	 * Boxed, so it may be null; it is passed to createPDF unchanged.
	 */
	private  Integer  languageId;

	MailMergeDownload() {
	}

	MailMergeDownload(String name, int mailMergeId, Integer[] participantIds, Integer languageId) {
		this();
		this.name = name;
		this.mailMergeId = mailMergeId;
		this.participantIds = participantIds;
		this.languageId = languageId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getMailMergeId() {
		return mailMergeId;
	}

	public void setMailMergeId(int mailMergeId) {
		this.mailMergeId = mailMergeId;
	}

	public Integer[] getParticipantIds() {
		return participantIds;
	}

	public void setParticipantIds(Integer[] participantIds) {
		this.participantIds = participantIds;
	}

	public Integer getLanguageId() {
		return languageId;
	}

	public void setLanguageId(Integer languageId) {
		this.languageId = languageId;
	}
}
