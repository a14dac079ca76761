package de.u2d.vos.server.web.api.error;

/**
 * Unchecked error of the client API carrying a message key. ApiExceptionHandler turns it into
 * the error message the client receives.
 */
public class ApiException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private String messageKey;

	public ApiException(String messageKey) {
		super("api exception message key: " + messageKey);
		// Key is prefixed, e.g. "bcr.scan" becomes "exception.api.bcr.scan"; the super message
		// keeps the raw key.
		this.messageKey = "exception.api." + messageKey;
	}

	public ApiException(String messageKey, Throwable e) {
		super("api exception message key: " + messageKey, e);
		this.messageKey = "exception.api." + messageKey;
	}

	public String getMessageKey() {
		return messageKey;
	}

}
