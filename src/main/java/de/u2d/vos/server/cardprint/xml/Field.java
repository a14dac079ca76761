/*
 * Maps one text field element of a card template: value and rotation attributes plus nested font,
 * position, bounds and optional alignment, vertical alignment, case transform and line-height
 * elements, which XmlConfig.createField turns into a CardField.
 */
package de.u2d.vos.server.cardprint.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class Field {
	@XmlAttribute
	String value;
	/**
	 * Stays 0 when the attribute is absent, because JAXB only overwrites fields present in the
	 * XML.
	 */
	@XmlAttribute(required=false)
	double rotation = 0;
	@XmlElement
	Font font;
	@XmlElement
	Position position;
	@XmlElement
	Bounds bounds;
	@XmlElement
	Align align;
	@XmlElement(name="valign")
	VAlign vAlign;
	@XmlElement
	Transform transform;
	@XmlElement(name="lineheight")
	LineHeight lineHeight;
	
	
	@Override
	public String toString() {
		return "Field [value=" + value + ", rotation=" + rotation + " font=" + font + ", position=" + position + ", bounds=" + bounds
				+ ", align=" + align + ", vAlign= " + vAlign + ", transform= " + transform + ", lineHeight=" + lineHeight +"]";
	}
}
