/*
 * Binds a field's vertical alignment keyword; XmlConfig recognises middle and bottom and falls
 * back to top otherwise.
 */
package de.u2d.vos.server.cardprint.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class VAlign {
	@XmlAttribute
	String value;

	@Override
	public String toString() {
		return "VAlign [value=" + value + "]";
	}
}
