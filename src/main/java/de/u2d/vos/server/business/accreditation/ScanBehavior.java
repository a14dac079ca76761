/*
 * Scan mode stored by name; Accreditation defaults to LOAD.
 */
package de.u2d.vos.server.business.accreditation;

public enum ScanBehavior {
	LOAD, ACCREDITATION, LIST
}
