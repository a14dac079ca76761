/*
 * Top-level response holding the client configurations and themes.
 */
package de.u2d.vos.server.web.api.configuration;

import de.u2d.vos.server.web.api.theme.ClientTheme;

import java.util.HashSet;
import java.util.Set;

public class ClientConfigData {

	/**
	 * A HashSet, so JSON order is not insertion order. ClientConfig defines no equals or hashCode,
	 * so two entries are distinct unless they are the same object.
	 */
	private Set<ClientConfig> configurations;

	/**
	 * Not initialized, so it stays null until set.
	 */
	private Set<ClientTheme> themes;
	
	public ClientConfigData() {
		this.configurations = new HashSet<>();
	}

	public Set<ClientConfig> getConfigurations() {
		return configurations;
	}

	public void setConfigurations(Set<ClientConfig> configurations) {
		this.configurations = configurations;
	}

	public Set<ClientTheme> getThemes() {
		return themes;
	}

	public void setThemes(Set<ClientTheme> themes) {
		this.themes = themes;
	}
}
