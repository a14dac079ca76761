package de.u2d.vos.server.cardprint.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * The back side holds the same content as the front; it is only used when visible is set.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Back extends Front {
	@XmlAttribute(required=false)
	boolean visible;

	@Override
	public String toString() {
		return "Back [visible=" + visible + ", " + super.toString() + "]";
	}
}
