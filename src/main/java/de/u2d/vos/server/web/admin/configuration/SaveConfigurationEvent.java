package de.u2d.vos.server.web.admin.configuration;

import de.u2d.vos.server.business.configuration.Configuration;

import org.springframework.context.ApplicationEvent;

/**
 * Published before a configuration is saved; listeners may adjust the configuration, which is
 * then saved as the event holds it.
 */
public class SaveConfigurationEvent extends ApplicationEvent{

	private static final long serialVersionUID = 1L;
	
	
	private Configuration configuration;
	
	
	public SaveConfigurationEvent(Object source, Configuration configuration) {
		super(source);
		this.configuration = configuration;
	}
	
	
	/**
	 * @return the configuration
	 */
	public Configuration getConfiguration() {
		return configuration;
	}
	
	
}
