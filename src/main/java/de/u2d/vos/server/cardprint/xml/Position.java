/*
 * X and y read from the XML attributes of the same names by field access; a missing attribute
 * leaves its coordinate at 0.
 */
package de.u2d.vos.server.cardprint.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class Position {
	@XmlAttribute
	int x;
	@XmlAttribute
	int y;

	@Override
	public String toString() {
		return "Position [x=" + x + ", y=" + y + "]";
	}
}
