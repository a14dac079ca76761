/*
 * HREF makes createPhoneHref build a link; TAPI makes it return null.
 */
package de.u2d.vos.server.business.phone;

public enum PhoneConfigType {
	TAPI,
	HREF
}
