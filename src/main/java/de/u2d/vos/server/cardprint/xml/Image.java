/*
 * Binds an image element: a value attribute, an optional rotation defaulting to 0, and position
 * and bounds children that XmlConfig.createSide copies into a CardImage without null checks, so
 * both must be present.
 */
package de.u2d.vos.server.cardprint.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class Image {
	@XmlAttribute
	String value;
	@XmlAttribute(required = false)
	double rotation = 0;
	@XmlElement
	Position position;
	@XmlElement
	Bounds bounds;
	
	@Override
	public String toString() {
		return "Image [value=" + value + ", rotation=" + rotation + ", position=" + position + ", bounds=" + bounds
				+ "]";
	}

}
