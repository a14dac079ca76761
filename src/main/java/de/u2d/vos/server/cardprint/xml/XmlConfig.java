/*
 * Parses a card layout XML string with JAXB into the Template bindings and converts it once, in
 * the constructor, into a CardTemplate with the given size, a front side and an optional back
 * side. Each side gets an optional background image, then its text fields, then QR codes, then
 * images, in that order. Keyword attributes for font style, alignment and case transform are
 * mapped case-insensitively onto CardField enums. The result is held in one field and returned by
 * getCard.
 */
package de.u2d.vos.server.cardprint.xml;

import de.u2d.vos.server.cardprint.CardField;
import de.u2d.vos.server.cardprint.CardImage;
import de.u2d.vos.server.cardprint.CardQR;
import de.u2d.vos.server.cardprint.CardSide;
import de.u2d.vos.server.cardprint.CardTemplate;

import java.io.StringReader;
import java.util.Collection;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public class XmlConfig {
	private CardTemplate card;

	/**
	 * Throws JAXBException on XML that does not bind to Template; a new JAXBContext is built on
	 * every call. The front element must exist, since its members are read without a null check.
	 */
	public XmlConfig(String xml, double width, double height) throws JAXBException {
		JAXBContext jaxbContext = JAXBContext.newInstance(Template.class);

		Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
		StringReader sr = new StringReader(xml);
		Template t = (Template) jaxbUnmarshaller.unmarshal(sr);
		
		this.card = new CardTemplate();
		card.setSize(width, height);
		card.setFront(createSide(t.front.fields, t.front.qrCodes, t.front.images, t.front.backgroundImage));
		// The back side is built only when hasBackSide is true; otherwise no back is set here.
		if(t.hasBackSide()) {
			card.setBack(createSide(t.back.fields, t.back.qrCodes, t.back.images, t.back.backgroundImage));
		}
	}

	/**
	 * Copies one Field into a CardField; position, bounds and font are dereferenced directly and
	 * so are required, while the keyword children are optional and leave the CardField's own
	 * values when missing or empty.
	 */
	private CardField createField(Field f) {
		CardField cf = new CardField();
		cf.setValue(f.value);
		cf.setX(f.position.x);
		cf.setY(f.position.y);
		cf.setRotation(f.rotation);
		cf.setWidth(f.bounds.width);
		cf.setHeight(f.bounds.height);
		cf.setColor(f.font.color);
		cf.setFontFamily(f.font.family);
		cf.setFontSize(f.font.size);
		
		// Null or empty style leaves the font style unset; any unrecognised value, e.g. "Regular",
		// becomes NORMAL.
		if (f.font.style != null && !f.font.style.isEmpty()) {
			if(f.font.style.equalsIgnoreCase("bold")) {
				cf.setFontStyle(CardField.FontStyle.BOLD);
			} else if(f.font.style.equalsIgnoreCase("italic")) {
				cf.setFontStyle(CardField.FontStyle.ITALIC);
			} else {
				cf.setFontStyle(CardField.FontStyle.NORMAL);
			}
		}

		// Same pattern for alignment: "Center" gives CENTER, "right" gives RIGHT, any other
		// non-empty value gives LEFT.
		if (f.align != null && f.align.value != null && !f.align.value.isEmpty()) {
			if(f.align.value.equalsIgnoreCase("center")) {
				cf.setAlign(CardField.Alignment.CENTER);
			} else if(f.align.value.equalsIgnoreCase("right")) {
				cf.setAlign(CardField.Alignment.RIGHT);
			} else {
				cf.setAlign(CardField.Alignment.LEFT);
			}
		}

		if (f.vAlign != null && f.vAlign.value != null && !f.vAlign.value.isEmpty()) {
			if(f.vAlign.value.equalsIgnoreCase("middle")) {
				cf.setVerticalAlign(CardField.Alignment.MIDDLE);
			} else if(f.vAlign.value.equalsIgnoreCase("bottom")) {
				cf.setVerticalAlign(CardField.Alignment.BOTTOM);
			} else {
				cf.setVerticalAlign(CardField.Alignment.TOP);
			}
		}

		if (f.transform != null && f.transform.value != null && !f.transform.value.isEmpty()) {
			if(f.transform.value.equalsIgnoreCase("uppercase")) {
				cf.setTransform(CardField.Transform.UP);
			} else if(f.transform.value.equalsIgnoreCase("lowercase")) {
				cf.setTransform(CardField.Transform.LOW);
			} else {
				cf.setTransform(CardField.Transform.NO);
			}
		}			
		
		// Zero or negative heights, including a missing attribute that defaults to 0, are skipped.
		if (f.lineHeight != null && f.lineHeight.value > 0) {
			cf.setLineHeight(f.lineHeight.value);
		}		
		
		return cf;
	}

	/**
	 * Null collections count as empty, so a side without fields, QR codes or images still yields a
	 * CardSide.
	 */
	private CardSide createSide(final Collection<Field> fields, final Collection<QRCode> qrCodes, final Collection<Image> images, final String backgroundImage) {
		final CardSide cs = new CardSide();
		if(backgroundImage != null && !backgroundImage.isEmpty()) {
			cs.setImage(backgroundImage);
		}
		
		if(fields != null) {
			for (Field f : fields) {
				cs.addElement(createField(f));
			}
		}
		
		if(qrCodes != null) {
			for (QRCode qrCode : qrCodes) {
				final CardQR qr = new CardQR();
				// A vcard child takes precedence over the value attribute.
				qr.setValue(qrCode.vcard != null ? qrCode.vcard : qrCode.value);
				qr.setX(qrCode.position.x);
				qr.setY(qrCode.position.y);
				qr.setWidth(qrCode.bounds.width);
				qr.setHeight(qrCode.bounds.height);
				cs.addElement(qr);
			}
		}
		
		if(images != null) {
			for (Image image : images) {
				CardImage img = new CardImage();
				img.setValue(image.value);
				img.setX(image.position.x);
				img.setY(image.position.y);
				img.setWidth(image.bounds.width);
				img.setHeight(image.bounds.height);
				// Images, unlike QR codes, carry their rotation through.
				img.setRotation(image.rotation);
				cs.addElement(img);
			}
		}		
		
		return cs;
	}

	public CardTemplate getCard() {
		return card;
	}
	
}
