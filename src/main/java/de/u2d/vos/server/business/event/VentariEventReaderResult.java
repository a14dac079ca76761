/*
 * Outcome of VentariEventReader.read: success, or which step failed first.
 */
package de.u2d.vos.server.business.event;

public enum VentariEventReaderResult {
	SUCCESS,
	ERROR_CONFIG,
	ERROR_MAILMERGE
}
