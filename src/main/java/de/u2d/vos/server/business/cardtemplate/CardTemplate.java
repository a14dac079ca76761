/*
 * A persisted card layout belonging to one event: size in millimetres, two display flags, and a
 * JSON document that getTemplate parses with Jackson into the cardprint CardTemplate used for
 * rendering. hasJSON gates that parsing, so a template without usable JSON yields null rather than
 * an exception. Identity rests only on the database id. The copy constructor carries the id over,
 * so callers that want a new row must clear it afterwards, as CardTemplateService does.
 */
package de.u2d.vos.server.business.cardtemplate;

import com.fasterxml.jackson.databind.ObjectMapper;

import de.u2d.vos.server.business.event.Event;

import java.io.IOException;
import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@SequenceGenerator(name = "card_template_generator", sequenceName = "card_template_seq", allocationSize = 1)
public class CardTemplate implements Serializable {

	private static final long serialVersionUID = 2L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "card_template_generator")
	private Integer id;

	@NotNull
	@ManyToOne
	private Event event;

	@NotNull
	@Size(min = 1, max = 255)
	private String name;

	private double width;

	private double height;

	private boolean readCard;
	
	private boolean showBounds;
	
	@Lob
	private String json;
	
	/**
	 * Set by CardTemplateService.cloneToEvent to the id of the template this row was cloned from.
	 */
	private Integer originalId;

	/**
	 * New templates default to the CR80 size from CardDimension, with both flags off.
	 */
	public CardTemplate() {
		width = CardDimension.CARD_CR80.getWidth();
		height = CardDimension.CARD_CR80.getHeight();
		readCard=false;
		showBounds=false;
	}

	/**
	 * Shallow copy: the Event reference and JSON string are shared, and the id is copied too, so
	 * the copy equals the source until its id is reset.
	 */
	public CardTemplate(CardTemplate cardTemplate) {
		id = cardTemplate.id;
		event = cardTemplate.event;
		name = cardTemplate.name;
		width = cardTemplate.width;
		height = cardTemplate.height;
		readCard = cardTemplate.readCard;
		showBounds = cardTemplate.showBounds;
		json = cardTemplate.json;
		originalId = cardTemplate.originalId;
	}

	@Override
	public int hashCode() {
		return Objects.hash(id);
	}

	/**
	 * Two unsaved templates with null ids compare equal, since Objects.equals(null, null) is true.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final CardTemplate other = (CardTemplate) obj;
		if (!Objects.equals(id, other.id)) {
			return false;
		}
		return true;
	}

	/**
	 * Only a text check: the JSON must be non-blank and contain "front" and "back" anywhere in the
	 * string, not necessarily as keys.
	 */
	public boolean hasJSON() {
		return json != null && !json.trim().isEmpty() && json.contains("front") && json.contains("back");
	}
	
	public de.u2d.vos.server.cardprint.CardTemplate getTemplate() {
		if(!hasJSON()) {
			return null;
		}
		ObjectMapper mapper = new ObjectMapper();
		// A parse failure is printed and then turned into null, the same result as missing JSON.
		try {
			return mapper.readValue(json, de.u2d.vos.server.cardprint.CardTemplate.class);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Four pixels per millimetre, rounded: 85.9 mm becomes round(343.6) = 344 px and 54.0 mm
	 * becomes 216 px.
	 */
	private int toPixel(double mm) {
		return Long.valueOf(Math.round(mm * 4)).intValue();
	}
	
	public int getWidthPixel() {
		return toPixel(width);
	}
	
	public int getHeightPixel() {
		return toPixel(height);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Event getEvent() {
		return event;
	}

	public void setEvent(Event event) {
		this.event = event;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
	}

	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
	}

	public boolean isReadCard() {
		return readCard;
	}

	public void setReadCard(boolean readCard) {
		this.readCard = readCard;
	}

	public boolean isShowBounds() {
		return showBounds;
	}

	public void setShowBounds(boolean showBounds) {
		this.showBounds = showBounds;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public Integer getOriginalId() {
		return originalId;
	}

	public void setOriginalId(Integer originalId) {
		this.originalId = originalId;
	}

}
