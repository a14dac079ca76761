package de.u2d.vos.server.web.api.field;

import de.u2d.vos.server.business.configuration.Configuration;

import org.springframework.context.ApplicationEvent;

/**
 * Event published for a client field while the client config is built, so module listeners can
 * adjust it for the configuration (e.g. mark phone or SMS fields).
 */
public class BuildClientField extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	private ClientField clientField;

	private Configuration configuration;

	public BuildClientField(Object source, ClientField clientField, Configuration configuration) {
		super(source);
		this.clientField = clientField;
		this.configuration = configuration;
	}

	public ClientField getClientField() {
		return clientField;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

}
