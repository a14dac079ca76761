/*
 * Width and height read from the XML attributes of the same names by field access; a missing
 * attribute leaves its value at 0.
 */
package de.u2d.vos.server.cardprint.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class Bounds {
	@XmlAttribute
	int width;
	@XmlAttribute
	int height;

	@Override
	public String toString() {
		return "Bounds [width=" + width + ", height=" + height + "]";
	}
}
