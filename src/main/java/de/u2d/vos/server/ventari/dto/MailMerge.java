/*
 * Plain data holder for one mail merge: id, name, description and scope, with no logic beyond
 * getters and setters.
 */
package de.u2d.vos.server.ventari.dto;

/**
 * Mail merge (document template) of an event.
 */
public class MailMerge {

	// -------------------- Attributes --------------------

	private int id;

	private String name;

	private String description;

	/**
	 * Kept as the raw string, with no check of which values are allowed.
	 */
	private String scope;

	// -------------------- Getters & Setters --------------------

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}
}
