/*
 * Holds one field's definition: its inherited translations, token, type, length, required flag,
 * regex and selectable elements.
 */
package de.u2d.vos.server.ventari.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * Participant field of an event. The type is the remote type name, e.g. "Input" or
 * "Radio Button".
 */
public class Field extends TranslationList {

	// -------------------- Attributes --------------------

	private int id;

	/**
	 * Token, type and regex are null when absent.
	 */
	private String token;

	private String type;

	/**
	 * The primitives read 0 and false when absent, so "no length" and length 0 look the same, and
	 * a missing required flag means not required.
	 */
	private int length;

	private boolean required;

	private String regex;

	/**
	 * Starts empty, so fields without options, such as inputs, have an empty list rather than
	 * null.
	 */
	private List<Element> elements = new ArrayList<>();

	// -------------------- Getters & Setters --------------------

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public String getRegex() {
		return regex;
	}

	public void setRegex(String regex) {
		this.regex = regex;
	}

	public List<Element> getElements() {
		return elements;
	}

	public void setElements(List<Element> elements) {
		this.elements = elements;
	}
}
