/*
 * Builds one search result row for a Ventari participant during construction, then lets listeners
 * adjust that row. The constructor stores the config, language, vti and base URL and calls init.
 * Init maps field tokens to the participant's values and adds one value per configured search
 * field, in configuration order. Listeners such as RuleApiListener and SearchApiListener then read
 * the value map and modify the entry.
 */
package de.u2d.vos.server.web.api.search;

import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.field.FieldTokenMap;
import de.u2d.vos.server.business.field.FieldType;
import de.u2d.vos.server.business.field.UploadFieldType;
import de.u2d.vos.server.business.search.SearchField;
import de.u2d.vos.server.ventari.ParticipantValueMap;
import de.u2d.vos.server.ventari.api.VentariClientException;
import de.u2d.vos.server.ventari.api.rest.VentariRestClient;
import de.u2d.vos.server.ventari.dto.Participant;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;

public class BuildParticipantSearchEntryEvent extends ApplicationEvent {

	private static final Logger LOG = LoggerFactory.getLogger(BuildParticipantSearchEntryEvent.class);
	
	private static final long serialVersionUID = 1L;
	
	private SearchResultEntry entry = new SearchResultEntry();
	
	private Participant ventariParticipant;
	
	private Configuration config;
	
	private String language;
	
	private ParticipantValueMap valueMap;
	
	private String vti;
	
	private String baseUrl;

	public BuildParticipantSearchEntryEvent(Object source, Configuration config, Participant ventariParticipant, 
			FieldTokenMap fieldTokenMap, VentariRestClient vrc, Locale locale, String vti, String baseUrl) {
		super(source);
		this.ventariParticipant = ventariParticipant;
		this.config = config;
		this.language = locale.getLanguage();
		this.vti = vti;
		this.baseUrl = baseUrl;
		// Init reads config, so config must be assigned before this call. Init also dereferences
		// config.getSearch(), so the configuration needs a search.
		init(ventariParticipant, fieldTokenMap, vrc);
	}
	
	private void init(Participant ventariParticipant, FieldTokenMap fieldTokenMap, VentariRestClient vrc) {
		this.valueMap = new ParticipantValueMap.Builder()
				.setFieldTokenMap(fieldTokenMap)
				.setParticipant(ventariParticipant)
				.build();		
		entry = new SearchResultEntry();
		entry.setId(ventariParticipant.getId());
		for (SearchField sf : config.getSearch().getFields()) {
			String token = sf.getField().getToken();
			String value = valueMap.get(token);
					
			if (sf.getField().isType(FieldType.UPLOAD)) {
				// Only upload fields of type CONTENT with a non-empty value are replaced by the
				// file's Base64 content fetched from Ventari. On a client error the value becomes
				// an empty string and a warning is logged, so one missing file does not fail the
				// whole row.
				if (value != null && !value.isEmpty() && UploadFieldType.CONTENT.equals(sf.getUploadType())) {
					try {
						value = vrc.getFileAsBase64(ventariParticipant.getId(), sf.getField().getVentariId());
					} catch (VentariClientException e) {
						LOG.warn("could not load file for participant {} and field '{}'", ventariParticipant.getId(), token);
						value = "";
					}
				}
			}
					
			entry.addValue(sf.getField().getId(), value, token);
		}		
				
	
	}
	
	public SearchResultEntry getEntry() {
		return entry;
	}

	public Participant getVentariParticipant() {
		return ventariParticipant;
	}

	public Configuration getConfig() {
		return config;
	}

	public String getLanguage() {
		return language;
	}

	public ParticipantValueMap getValueMap() {
		return valueMap;
	}

	public String getVti() {
		return vti;
	}

	public String getBaseUrl() {
		return baseUrl;
	}
	
	
	
}
