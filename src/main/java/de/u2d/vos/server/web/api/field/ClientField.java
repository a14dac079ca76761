package de.u2d.vos.server.web.api.field;

import de.u2d.vos.server.business.creation.CreationField;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldType;
import de.u2d.vos.server.business.field.Subelement;
import de.u2d.vos.server.business.leadmanagement.LeadField;
import de.u2d.vos.server.business.notification.NotificationField;
import de.u2d.vos.server.business.participant.ParticipantConfigField;
import de.u2d.vos.server.business.search.SearchField;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON view of one configured field for the client, built for one language. The client sends it
 * back as search filter, where only id and value are read.
 */
public class ClientField {

	/**
	 * One selectable element of a field; the id is the element's Ventari id, which is the value
	 * stored for the participant.
	 */
	public static class Element {
		private int id;
		private String label;

		public Element() {}

		Element(Subelement e, String lang) {
			this.id = e.getVentariId();
			this.label = e.getName().get(lang);
		}
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public String getLabel() {
			return label;
		}
		public void setLabel(String label) {
			this.label = label;
		}
	}

	private long id;
	private String token;
	private String label;
	private FieldType type;
	private Integer length;
	private List<Element> elements = new ArrayList<>();
	/**
	 * Only participant fields carry a visibility (the FieldVisibility name); it stays null for the
	 * others.
	 */
	private String visibility;
	/**
	 * True unless a participant config field says otherwise.
	 */
	private boolean editable = true;
	private boolean required;
	private boolean focus;
	private boolean counter;
	/**
	 * Upload type names (UploadFieldType) telling the client how to show or write an upload value.
	 */
	private String readDecoration;
	private String writeDecoration;
	/**
	 * Set by the phone and SMS listeners.
	 */
	private boolean phone;
	private boolean sms;
	private String value;

	public ClientField() {}

	public ClientField(ParticipantConfigField pcf, String lang) {
		this(pcf.getField(), lang);
		if (pcf.getVisibility() != null) {
			this.visibility = pcf.getVisibility().name();
		}
		this.editable = pcf.isEditable();
		this.required = pcf.isRequired();
		this.focus = pcf.isFocus();
		this.counter = pcf.isCounter();
		if (pcf.getUploadRead() != null) {
			this.readDecoration = pcf.getUploadRead().name();
		}
		if (pcf.getUploadEdit() != null) {
			this.writeDecoration = pcf.getUploadEdit().name();
		}
	}

	/**
	 * The write decoration is left to the caller.
	 */
	public ClientField(NotificationField nf, String lang) {
		this(nf.getField(), lang);
		this.required = nf.isRequired();
		this.focus = nf.isFocus();
		this.counter = nf.isCounter();
	}

	public ClientField(CreationField cf, String lang) {
		this(cf.getField(), lang);
		this.required = cf.isRequired();
		this.focus = cf.isFocus();
		this.counter = cf.isCounter();
		if (cf.getUploadType() != null) {
			this.writeDecoration = cf.getUploadType().name();
		}
	}

	public ClientField(LeadField lf, String lang) {
		this(lf.getField(), lang);
		this.required = lf.isRequired();
		this.focus = lf.isFocus();
		this.counter = lf.isCounter();
		if (lf.getUploadType() != null) {
			this.writeDecoration = lf.getUploadType().name();
		}
	}

	/**
	 * The upload type decides how the search result shows the value.
	 */
	public ClientField(SearchField sf, String lang) {
		this(sf.getField(), lang);
		if (sf.getUploadType() != null) {
			this.readDecoration = sf.getUploadType().name();
		}
	}

	private ClientField(Field f, String lang) {
		this.id = f.getId();
		this.token = f.getToken();
		this.label = f.getName().get(lang);
		this.type = f.getType();
		this.length = f.getLength();
		// Element order follows the field's element list.
		f.getElements().forEach(e -> elements.add(new Element(e, lang)));
	}

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public FieldType getType() {
		return type;
	}
	public void setType(FieldType type) {
		this.type = type;
	}
	public Integer getLength() {
		return length;
	}
	public void setLength(Integer length) {
		this.length = length;
	}
	public List<Element> getElements() {
		return elements;
	}
	public void setElements(List<Element> elements) {
		this.elements = elements;
	}
	public String getVisibility() {
		return visibility;
	}
	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}
	public boolean isEditable() {
		return editable;
	}
	public void setEditable(boolean editable) {
		this.editable = editable;
	}
	public boolean isRequired() {
		return required;
	}
	public void setRequired(boolean required) {
		this.required = required;
	}
	public boolean isFocus() {
		return focus;
	}
	public void setFocus(boolean focus) {
		this.focus = focus;
	}
	public boolean isCounter() {
		return counter;
	}
	public void setCounter(boolean counter) {
		this.counter = counter;
	}
	public String getReadDecoration() {
		return readDecoration;
	}
	public void setReadDecoration(String readDecoration) {
		this.readDecoration = readDecoration;
	}
	public String getWriteDecoration() {
		return writeDecoration;
	}
	public void setWriteDecoration(String writeDecoration) {
		this.writeDecoration = writeDecoration;
	}
	public boolean isPhone() {
		return phone;
	}
	public void setPhone(boolean phone) {
		this.phone = phone;
	}
	public boolean isSms() {
		return sms;
	}
	public void setSms(boolean sms) {
		this.sms = sms;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
