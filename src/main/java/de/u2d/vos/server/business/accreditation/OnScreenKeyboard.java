/*
 * Keyboard option stored by name on Accreditation, where it may be null.
 */
package de.u2d.vos.server.business.accreditation;

public enum OnScreenKeyboard {
	NUMPAD;
}
