/*
 * One card side as read from XML: a backgroundimage element plus repeated field, qrcode and image
 * elements, each collected into its list by field access. Back reuses all of it and adds visible.
 */
package de.u2d.vos.server.cardprint.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class Front {
	@XmlElement(name="backgroundimage")
	String backgroundImage;
	@XmlElement(name="field")
	List<Field> fields;
	@XmlElement(name="qrcode")
	List<QRCode> qrCodes;
	@XmlElement(name="image")
	List<Image> images;

	@Override
	public String toString() {
		return "Front [backgroundImage=" + backgroundImage + ", fields=" + fields + ", qrCodes=" + qrCodes + ", images=" + images + "]";
	}
}
