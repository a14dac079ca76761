/*
 * Identifies one participant's stored field file for a field download token; the no-argument
 * constructor and setters let Jackson rebuild it from the token JSON.
 */
package de.u2d.vos.server.web.api.download;

class FieldDownload {

	/**
	 * 12 * 60 * 60 = 43,200 seconds, that is 12 hours.
	 */
	static long VALIDITY = 12 * 60 * 60; // seconds

	private int participantId;
	private int fieldId;

	FieldDownload() {
	}

	FieldDownload(int participantId, int fieldId) {
		this();
		this.participantId = participantId;
		this.fieldId = fieldId;
	}

	public int getParticipantId() {
		return participantId;
	}

	public void setParticipantId(int participantId) {
		this.participantId = participantId;
	}

	public int getFieldId() {
		return fieldId;
	}

	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}

}
