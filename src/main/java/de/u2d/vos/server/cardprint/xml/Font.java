/*
 * Font attributes of a text field; size stays 0 if missing, and XmlConfig matches style
 * case-insensitively against bold and italic.
 */
package de.u2d.vos.server.cardprint.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class Font {
	@XmlAttribute
	int size;
	@XmlAttribute
	String color;
	@XmlAttribute
	String family;
	@XmlAttribute
	String style;

	@Override
	public String toString() {
		return "Font [size=" + size + ", color=" + color + ", family=" + family + ", style=" + style + "]";
	}
}
