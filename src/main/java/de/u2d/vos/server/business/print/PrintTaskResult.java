/*
 * Outcomes of one print task; the service marks every value except SUCCESS as a failed job.
 */
package de.u2d.vos.server.business.print;

public enum PrintTaskResult {

	SUCCESS, READ_CARD_FAILED, ERROR_TEMPLATE, ERROR_PRINTER_NOT_READY, ERROR_LOAD_PARTICIPANT, ERROR_PRINT;
}
