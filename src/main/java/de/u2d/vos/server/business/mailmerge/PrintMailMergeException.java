/*
 * Unchecked exception for mail merge print failures. When it escapes a web handler, Spring answers
 * with HTTP 500.
 */
package de.u2d.vos.server.business.mailmerge;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.INTERNAL_SERVER_ERROR)
public class PrintMailMergeException extends RuntimeException {
	
	
	private static final long serialVersionUID = 1L;
	
	
	public PrintMailMergeException(final String message) {
		super(message);
	}
	
	
}
