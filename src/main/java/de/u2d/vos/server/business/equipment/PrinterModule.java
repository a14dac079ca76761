/*
 * Fixed choice among NONE, NFC and RFID for a printer module.
 */
package de.u2d.vos.server.business.equipment;

public enum PrinterModule {
	NONE, NFC, RFID;
}
