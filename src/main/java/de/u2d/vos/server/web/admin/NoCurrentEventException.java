/*
 * An unchecked exception that CurrentEventAdvice throws when the session lacks a current event and
 * then turns into a redirect.
 */
package de.u2d.vos.server.web.admin;

public class NoCurrentEventException extends RuntimeException {

	private static final long serialVersionUID = 1L;
}
