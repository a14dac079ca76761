package de.u2d.vos.server.web.api.search;

import de.u2d.vos.server.web.api.participant.ParticipantFieldValue;
import de.u2d.vos.server.web.api.sms.SMSData;

import java.util.ArrayList;
import java.util.List;

/**
 * One participant row of a search result, with its values in search field order. SMS data and
 * style class stay null until a listener sets them.
 */
public class SearchResultEntry {

	private Integer id;
	private List<ParticipantFieldValue> values = new ArrayList<>();
	private SMSData sms;
	private String styleClass;

	public void addValue(long fieldId, String value, String token) {
		values.add(new ParticipantFieldValue(fieldId, value, token));
	}

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public List<ParticipantFieldValue> getValues() {
		return values;
	}
	public SMSData getSms() {
		return sms;
	}
	public void setSms(SMSData sms) {
		this.sms = sms;
	}
	public String getStyleClass() {
		return styleClass;
	}
	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}
}
