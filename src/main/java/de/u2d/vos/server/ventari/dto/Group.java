/*
 * Plain data holder for one field group: inherited translations, an id, a row number and its
 * fields.
 */
package de.u2d.vos.server.ventari.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * Group of participant fields, placed by its row number.
 */
public class Group extends TranslationList {

	// -------------------- Attributes --------------------

	private int id;

	/**
	 * Primitive, so a group without rowNum reads 0.
	 */
	private int rowNum;

	/**
	 * Starts empty rather than null; setFields replaces it.
	 */
	private List<Field> fields = new ArrayList<>();

	// -------------------- Getters & Setters --------------------

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRowNum() {
		return rowNum;
	}

	public void setRowNum(int rowNum) {
		this.rowNum = rowNum;
	}

	public List<Field> getFields() {
		return fields;
	}

	public void setFields(List<Field> fields) {
		this.fields = fields;
	}
}
