package de.u2d.vos.server.web.api.mailmerge;

import de.u2d.vos.server.web.api.DefaultApiResponse;

/**
 * Result of a mail merge print. The url is the download link and stays null when the document was
 * sent to a printer.
 */
public class MailMergeResult extends DefaultApiResponse {

	private String url;

	public MailMergeResult() {}

	public MailMergeResult(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

}
