/*
 * Kinds of equipment. The service lists printers and phones separately by this value.
 */
package de.u2d.vos.server.business.equipment;

public enum EquipmentType {
	PRINTER, 
	PHONE 
}
