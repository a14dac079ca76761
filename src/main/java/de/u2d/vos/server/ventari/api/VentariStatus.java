/*
 * Outcome values of a Ventari health check; checkVentari returns only the first two.
 */
package de.u2d.vos.server.ventari.api;

public enum VentariStatus {
	STATUS_OK, STATUS_ERROR, CONNECTION_EXCEPTION,
}
