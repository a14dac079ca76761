/*
 * Holds one participant record, with its id, status, event id and a list of token/value fields
 * that Jackson can fill from JSON. getValue resolves a token first against the built-in attributes
 * and then against the field list. getValues packs the status and the fields into a
 * TokenValueList. getBarcode joins the event id with the zero-padded participant id.
 */
package de.u2d.vos.server.ventari.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class Participant {

	// -------------------- Attributes --------------------

	private int id;

	private int status;

	@JsonProperty("eventId")
	private int eventId;

	private List<ParticipantField> fields = new ArrayList<>();

	// -------------------- Methods --------------------

	public String getValue(String fieldToken) {
		// "id", "status" and "barcode" are matched case-insensitively before the field list is
		// searched, so a custom field with one of these tokens is never returned here. A null
		// fieldToken throws NullPointerException at this first call.
		if(fieldToken.equalsIgnoreCase("id")) {
			return String.valueOf(id);
		}
		if(fieldToken.equalsIgnoreCase("status")) {
			return String.valueOf(status);
		}
		if(fieldToken.equalsIgnoreCase("barcode")) {
			return getBarcode();
		}
		if(fields == null || fields.isEmpty()) {
			return null;
		}
		// When several fields share a token (ignoring case), the first in list order wins.
		Optional<ParticipantField> field = fields.stream().filter(pf -> pf.getToken().equalsIgnoreCase(fieldToken)).findFirst();
		return field.isPresent() ? field.get().getValue() : null;
	}

	public TokenValueList getValues() {
		// Leaves out id and barcode. Fields are added after status through putVal, so a field
		// whose token is "status" in any case overwrites the status value.
		TokenValueList values = new TokenValueList()
				.putVal("status", String.valueOf(status));
		if(fields != null && !fields.isEmpty()) {
			fields.forEach(f -> values.putVal(f.getToken(), f.getValue()));
		}
		return values;
	}

	public String getBarcode() {
		// With eventId 12 and id 7 this gives "12" + "0007" = "120007". Ids above 9999 are not
		// cut, so id 12345 gives "1212345".
		return eventId + String.format("%04d", id);
	}

	// -------------------- Getters & Setters --------------------

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getEventId() {
		return eventId;
	}
	public void setEventId(int eventId) {
		this.eventId = eventId;
	}
	public List<ParticipantField> getFields() {
		return fields;
	}
	public void setFields(List<ParticipantField> fields) {
		this.fields = fields;
	}
}
