/*
 * Client view of one active module activation, built from a ModuleActivation.
 */
package de.u2d.vos.server.web.api.configuration;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.u2d.vos.server.business.configuration.ModuleActivation;

import java.util.ArrayList;
import java.util.List;

public class ClientModule {

	/**
	 * Navigation places the client understands.
	 */
	private static String NAV_HEADER = "header";
	private static String NAV_SIDEBAR = "sidebar";

	private String type;
	/**
	 * NON_NULL leaves module and id out of the JSON when they are absent.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private String module;
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private Integer id;
	@JsonProperty("default")
	private boolean isDefault;
	private List<String> navigation;
	
	public ClientModule(ModuleActivation moduleActivation) {
		this.type = moduleActivation.getType().shortVal();
		if (moduleActivation.getModule() != null) {
			this.module = moduleActivation.getModule().value();
		}
		// The quick search id is copied as the module id, which may be null.
		this.id = moduleActivation.getQuickSearchId();
		this.isDefault = moduleActivation.isStart();
		this.navigation = new ArrayList<>();
		// Header always comes before sidebar. When neither flag is set, the list is empty rather
		// than null.
		if (moduleActivation.isNavigation()) {
			this.navigation.add(NAV_HEADER);
		}
		if (moduleActivation.isSidebar()) {
			this.navigation.add(NAV_SIDEBAR);
		}
	}
	public String getType() {
		return type;
	}
	public String getModule() {
		return module;
	}
	public Integer getId() {
		return id;
	}
	public boolean isDefault() {
		return isDefault;
	}
	public List<String> getNavigation() {
		return navigation;
	}
}
