/*
 * Request body for creating or updating a participant. Status and participant id travel as
 * top-level properties, and every other token value goes into the fields map keyed by token; null
 * properties are left out of the JSON.
 */
package de.u2d.vos.server.ventari.api.rest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.u2d.vos.server.ventari.dto.TokenUploadValue;
import de.u2d.vos.server.ventari.dto.TokenValue;
import de.u2d.vos.server.ventari.dto.TokenValueList;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

@JsonInclude(JsonInclude.Include.NON_NULL)
class PostParticipant {

	@JsonProperty("participantId")
	private Integer participantId;
	private Integer status;
	@JsonProperty("eventId")
	private int eventId;
	private Map<String, Object> fields;

	public PostParticipant() {
		this.fields = new HashMap<>();
	}

	/**
	 * Consumes the given list: it removes "status" and, when it is taken, "id", so the caller's
	 * list shrinks.
	 */
	void addValues(TokenValueList tokenValueList) {
		Optional<TokenValue> statusVal = tokenValueList.get("status");
		if (statusVal.isPresent()) {
			// take status out of the field values
			String stringVal = statusVal.get().getValue();
			// The literal text "null", in any case, counts as no status; any other non-numeric
			// text makes Integer.valueOf throw NumberFormatException.
			if (stringVal != null && !stringVal.equalsIgnoreCase("null")) {
				// only if not null
				this.status = Integer.valueOf(stringVal);
			}
			tokenValueList.removeVal("status");
		}
		Optional<TokenValue> participantIdVal = tokenValueList.get("id");
		// Only fills an id that is still unset; both client callers set participantId first, so in
		// their case "id" stays in the list and is sent as an ordinary field.
		if (participantIdVal.isPresent() && this.participantId == null) {
			this.participantId = Integer.valueOf(participantIdVal.get().getValue());
			tokenValueList.removeVal("id");
		}
		// Map keys are tokens, so a repeated token keeps its last value.
		for (TokenValue tv : tokenValueList.getValues()) {
			if (tv instanceof TokenUploadValue) {
				// set file
				TokenUploadValue tuv = (TokenUploadValue) tv;
				this.fields.put(tuv.getToken(), tuv.getUploadValue());
			} else {
				// fill rest
				this.fields.put(tv.getToken(), tv.getValue());
			}
		}
	}

	public Integer getParticipantId() {
		return participantId;
	}

	public void setParticipantId(Integer participantId) {
		this.participantId = participantId;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public int getEventId() {
		return eventId;
	}

	public void setEventId(int eventId) {
		this.eventId = eventId;
	}

	public Map<String, Object> getFields() {
		return fields;
	}

	public void setFields(Map<String, Object> fields) {
		this.fields = fields;
	}

}
