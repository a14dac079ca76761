/*
 * Carries a participant loaded from the remote store through the Spring event that builds its
 * client view. The constructor copies the request context, and init turns the configured
 * participant fields into a ClientParticipant whose field values follow the configuration's field
 * order. Listeners read that context through the getters and change the ClientParticipant in place
 * while the event is published. replaceUploadValues must be called after publishing, because it
 * rewrites upload values both in the field values and in the action button requests that listeners
 * may have added.
 */
package de.u2d.vos.server.web.api.participant;

import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldTokenMap;
import de.u2d.vos.server.business.field.FieldType;
import de.u2d.vos.server.business.participant.ParticipantConfigField;
import de.u2d.vos.server.ventari.ParticipantValueMap;
import de.u2d.vos.server.ventari.api.VentariClientException;
import de.u2d.vos.server.ventari.api.rest.VentariRestClient;
import de.u2d.vos.server.ventari.dto.Participant;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;

public class BuildParticipantEvent extends ApplicationEvent {
	
    private final static Logger LOG = LoggerFactory.getLogger(BuildParticipantEvent.class);
	
	private static final long serialVersionUID = 1L;
	
	
	
	/**
	 * init replaces this instance with a fresh one, so each event starts from an empty participant
	 * that has only its id.
	 */
	private ClientParticipant participant = new ClientParticipant();

	private Participant ventariParticipant;
	private Configuration config;
	private String language;
	private ParticipantValueMap valueMap;
	private int ruleExecution;
	private String vti;
	private String baseUrl;
	
	/**
	 * Holds the upload fields whose stored value is non-empty, keyed by Field, together with that
	 * stored value; init fills it and replaceUploadValues reads it.
	 */
	private Map<Field, String> uploadValues;

	public BuildParticipantEvent(Object source, Configuration config, Participant participant, FieldTokenMap fieldTokenMap, Integer ruleExecution, Locale locale, String vti, String baseUrl) {
		super(source);
		
		this.config = config;
		// A null locale throws here, before init runs.
		this.language = locale.getLanguage();
		// A null rule execution becomes 0.
		this.ruleExecution = ruleExecution != null ? ruleExecution.intValue() : 0;
		this.vti = vti;
		this.baseUrl = baseUrl;
		
		init(participant, fieldTokenMap);
	}
	
	
	private void init(Participant participant, FieldTokenMap fieldTokenMap) {
		this.ventariParticipant = participant;
		this.valueMap = new ParticipantValueMap.Builder().setFieldTokenMap(fieldTokenMap).setParticipant(participant).build();
		
		this.uploadValues = new HashMap<>();
		
		this.participant = new ClientParticipant();
		this.participant.setId(participant.getId());
		
		if (config.getParticipantConfig() != null) {
			for (ParticipantConfigField pcf : config.getParticipantConfig().getFields()) {
				Field field = pcf.getField();
				
				// Values are read by the field's token, and every configured field gets an entry
				// even when this returns null.
				String value = participant.getValue(field.getToken());
				
				//collect upload values for replacement
				if (pcf.getField().isType(FieldType.UPLOAD) && value != null && !value.isEmpty()) {
					// putIfAbsent keeps the first value when the same Field is configured more
					// than once.
					uploadValues.putIfAbsent(pcf.getField(), value);	
				}

				this.participant.getFieldValues().add(new ParticipantFieldValue(field.getId(), value));
			}	
		}
	}
	
	
	/**
	 * For each collected upload field, this loads the file as Base64 through the client and writes
	 * it into every field value and every action button request field with that field id. When the
	 * load succeeds, anything listeners wrote into those values, such as a download URL, is
	 * overwritten; when it fails or returns null, the value stays as it was.
	 */
	public void replaceUploadValues(VentariRestClient vrc) {
		if (uploadValues.isEmpty()) return;
		
		uploadValues.forEach((field, value) -> {
			String uploadValue = null;
			try {
				uploadValue = vrc.getFileAsBase64(participant.getId(), field.getVentariId());
			} catch (VentariClientException e) {
				//a file that cannot be loaded is only logged, the stored value is kept
				LOG.warn("could not load file for participant {} and field '{}'", participant.getId(), field.getToken());
			}
			
			// This returns from the lambda only, so the remaining upload fields are still
			// processed.
			if (uploadValue == null) return;
			final String uv = uploadValue;
			
			this.participant.getFieldValues()
				.stream()
				.filter(fv -> fv.getId() == field.getId())
				.forEach(fv -> fv.setValue(uv));
			
			this.participant.getActionButtons()
				.stream()
				.filter(ab -> ab.getRequest() != null)
				.filter(ab -> ab.getRequest().getFields() != null)
				.flatMap(ab -> ab.getRequest().getFields().stream())
				.filter(rf -> rf.getId() == field.getId())
				.forEach(rf -> rf.setValue(uv));
		});
	}


	public ClientParticipant getParticipant() {
		return participant;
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

	public int getRuleExecution() {
		return ruleExecution;
	}

	public String getVti() {
		return vti;
	}

	public String getBaseUrl() {
		return baseUrl;
	}
}
