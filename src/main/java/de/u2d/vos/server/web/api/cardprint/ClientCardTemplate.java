package de.u2d.vos.server.web.api.cardprint;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Card template offered to the client for printing. A rule may mark it as default.
 */
public class ClientCardTemplate {

	private int id;
	private String name;
	@JsonProperty("default")
	private boolean isDefault;

	public ClientCardTemplate() {}

	public ClientCardTemplate(int id, String name) {
		this.id = id;
		this.name = name;
	}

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
	public boolean isDefault() {
		return isDefault;
	}
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
