/*
 * Carries the client configuration data while listeners add to it. The constructor indexes the
 * business configurations by id and builds a base ClientConfig for each one. Listeners use
 * getConfiguration(id) to link each client config to its source and then change getConfigData() in
 * place. The publisher returns that same object.
 */
package de.u2d.vos.server.web.api.configuration;

import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.configuration.ModuleActivation;
import de.u2d.vos.server.business.search.Search;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.context.ApplicationEvent;

public class BuildConfigDataEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Keyed by configuration id. Collectors.toMap throws IllegalStateException if two
	 * configurations share an id.
	 */
	private Map<Integer, Configuration> configurations;
	private ClientConfigData configData;
	private String language;

	public BuildConfigDataEvent(Object source, 
			List<Configuration> configurations, Locale locale) {
		super(source);
		this.configurations = configurations.stream().collect(Collectors.toMap(
				c -> c.getId(), c -> c
		));
		// Only the language code of the locale is kept, for example "de" from de_DE.
		this.language = locale.getLanguage();
		this.configData = new ClientConfigData();
		configurations.forEach( c -> 
				this.configData.getConfigurations().add(createClientConfig(c))
			);
	}

	/**
	 * Copies the base fields only. Module-specific sections such as serial printing are left for
	 * listeners.
	 */
	private ClientConfig createClientConfig(Configuration c) {
		ClientConfig clientConfig = new ClientConfig();		
		clientConfig.setId(c.getId());
		clientConfig.setEvent(new ClientEvent(c.getEvent()));
		clientConfig.setName(c.getName());
		// The event and its system must be non-null, because the client timeout is read through
		// them.
		clientConfig.setConnectionTimeout(c.getEvent().getSystem().getClientTimeout());
		clientConfig.setIdleTimeout(c.getIdleTimeoutMilliseconds());
		// A configuration with no search setting falls back to Search.LIMIT_DEFAULT.
		clientConfig.setSearchLimit(c.getSearch()!=null?c.getSearch().getLimitedTo():Search.LIMIT_DEFAULT);
		// Sorting the configuration's modules first makes the client module list follow that sort
		// order. Inactive modules are dropped.
		c.sortModules();
		c.getModuleActivations().stream()
			.filter( ModuleActivation::isActive )
			.forEach( 
				ma -> clientConfig.getModules().add(new ClientModule(ma))
			);
		return clientConfig;
	}

	/**
	 * Returns null for an id that was not among the constructor's configurations.
	 */
	public Configuration getConfiguration(Integer configurationId) {
		return configurations.get(configurationId);
	}

	public ClientConfigData getConfigData() {
		return configData;
	}

	public String getLanguage() {
		return language;
	}

}
