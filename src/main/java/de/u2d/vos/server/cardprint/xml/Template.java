/*
 * Root JAXB element of a card layout, holding the front and back side elements that XmlConfig
 * converts into card sides.
 */
package de.u2d.vos.server.cardprint.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Template {
    @XmlElement
    Front front;
    @XmlElement
    Back back;
    
	/**
	 * Back side counts only if the element exists and its visible flag is set.
	 */
	boolean hasBackSide() {
		return (back != null) && back.visible;
	}

	@Override
	public String toString() {
		return "Template [front=" + front + ", back=" + back + "]";
	}
}
