/*
 * Binds a QR code element with a value attribute, position, bounds and an optional vcard child;
 * when vcard is present XmlConfig encodes its text instead of value.
 */
package de.u2d.vos.server.cardprint.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class QRCode {
	@XmlAttribute
	String value;
	@XmlElement
	Position position;
	@XmlElement
	Bounds bounds;
	@XmlElement
	String vcard;

	@Override
	public String toString() {
		return "QRCode [value=" + value + ", position=" + position + ", bounds=" + bounds + ", vcard=" + vcard + "]";
	}
}
