/*
 * Unchecked error for Ventari calls that carries an optional status, a prefixed message key and
 * the server's error object; the key and status constructors fill the key, while the Throwable
 * constructors leave both key and status null.
 */
package de.u2d.vos.server.ventari.api;

import de.u2d.vos.server.ventari.api.rest.Response;
import de.u2d.vos.server.ventari.api.rest.VentariError;

public class VentariClientException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private Integer statusCode;
	private String messageKey;
	private VentariError ventariError;

	public VentariClientException() {
		super();
	}

	public VentariClientException(String messageKey) {
		super("ventari client exception message key: " + messageKey);
		// The prefix turns e.g. "participant.not-found" into
		// "exception.ventari-client.participant.not-found".
		this.messageKey = "exception.ventari-client." + messageKey;
	}
	
	public VentariClientException(String messageKey, VentariError error) {
		this(messageKey);
		this.ventariError = error;
	}

	public VentariClientException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public VentariClientException(Throwable throwable) {
		super(throwable);
	}

	public VentariClientException(int statusCode) {
		this("status-code-only");
		this.statusCode = statusCode;
	}

	/**
	 * Uses the status reported inside the response body, not the HTTP status, together with the
	 * body's error details.
	 */
	public VentariClientException(Response<?> response) {
		this(response.getStatus());
		this.ventariError = response.getError();
	}

	public Integer getStatusCode() {
		return statusCode;
	}

	public String getMessageKey() {
		return messageKey;
	}
	
	public VentariError getVentariError() {
		return ventariError;
	}

}
