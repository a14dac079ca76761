package de.u2d.vos.server.web.api.mailmerge;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Mail merge document offered to the client; the name is the mail merge's description. A rule may
 * mark it as default.
 */
public class ClientMailMerge {

	private int id;
	private String name;
	@JsonProperty("default")
	private boolean isDefault;

	public ClientMailMerge() {}

	public ClientMailMerge(int id, String name) {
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
