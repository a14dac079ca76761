package de.u2d.vos.server.ventari.dto;

/**
 * Selectable option of a field, e.g. of a select or radio field.
 */
public class Element extends TranslationList {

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
