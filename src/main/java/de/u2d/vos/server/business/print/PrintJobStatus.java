/*
 * Lifecycle of a card print job: it starts OPEN and ends DONE or FAILED.
 */
package de.u2d.vos.server.business.print;

public enum PrintJobStatus {

	OPEN, DONE, FAILED;
}
