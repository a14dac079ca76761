package de.u2d.vos.server.ventari.dto;

/**
 * Status a participant can have; the participant holds its id.
 */
public class ParticipantStatus extends TranslationList {

	// -------------------- Attributes --------------------

	private int id;

	// -------------------- Getters & Setters --------------------

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
