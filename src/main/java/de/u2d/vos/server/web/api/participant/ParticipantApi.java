/*
 * Serves the participant REST endpoints for one configuration, chosen by the config request
 * parameter: scan lookup, load, create, update and copy. Each write maps the submitted field ids
 * to field tokens and sends them through the configuration's REST client. The participant that
 * comes back is then built exactly as a load is, through buildParticipantEvent, so every returned
 * participant passes through the same listeners and upload replacement. Create, update and copy
 * then append a success alert to the result.
 */
package de.u2d.vos.server.web.api.participant;

import de.u2d.vos.server.business.accreditation.Accreditation;
import de.u2d.vos.server.business.accreditation.ScanBehavior;
import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.configuration.ConfigurationService;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.field.FieldTokenMap;
import de.u2d.vos.server.business.field.FieldType;
import de.u2d.vos.server.business.field.Group;
import de.u2d.vos.server.business.rule.Rule;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.ventari.VentariService;
import de.u2d.vos.server.ventari.api.rest.VentariRestClient;
import de.u2d.vos.server.ventari.dto.Participant;
import de.u2d.vos.server.ventari.dto.TokenValueList;
import de.u2d.vos.server.web.api.AbstractApiController;
import de.u2d.vos.server.web.api.ApiController;
import de.u2d.vos.server.web.api.ApiMapping;
import de.u2d.vos.server.web.api.error.ApiException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.util.UriComponentsBuilder;

@VosModuleConditional(VosModule.PARTICIPANT)
@ApiController
@RequestMapping(ApiMapping.PARTICIPANT)
public class ParticipantApi extends AbstractApiController {

	@Autowired ApplicationEventPublisher eventPblshr;
	
	@Autowired VentariService ventariSrvc;

	@Autowired ConfigurationService configSrvc;
	@Autowired FieldService fieldSrvc;
	
	@Autowired ParticipantApiService participantApiSrvc;

	/**
	 * Builds the client view of a participant that was just loaded or written. The token map holds
	 * the fields of the configuration's event in the request language, the token id comes from the
	 * inherited authFcd, and the base URL is the request's builder with "/" appended.
	 * UriComponentsBuilder.path changes the builder it is called on, so the caller's builder also
	 * carries that slash afterwards.
	 */
	private BuildParticipantEvent buildParticipantEvent(Participant participant, Integer ruleExecution, Configuration config, UriComponentsBuilder uriBuilder, VentariRestClient vc, Locale locale) {
		FieldTokenMap fieldTokenMap = new FieldTokenMap(fieldSrvc.getFieldsToEvent(config.getEvent()), locale.getLanguage());
		
		BuildParticipantEvent buildEvent = new BuildParticipantEvent(this, config, participant, fieldTokenMap, ruleExecution, locale, authFcd.getVentariTokenId(), uriBuilder.path("/").toUriString());
		// Under Spring's default synchronous multicaster, all listeners have finished by the time
		// this returns, so upload replacement on the next line sees the participant as they left
		// it.
		eventPblshr.publishEvent(buildEvent);
		
		buildEvent.replaceUploadValues(vc);
		
		return buildEvent;
	}
	
	/**
	 * Returns a search result, an accreditation result or a ClientParticipant, depending on the
	 * configuration's scan behavior, which is why the return type is Object.
	 */
	@GetMapping("scan/{scanned}")
	public Object scanParticipant(@PathVariable String scanned, @RequestParam("config") Integer configId, Locale locale, UriComponentsBuilder uriBuilder) {
		// Example: a scanned segment A+B%20C becomes A%2BB%20C and then decodes to A+B C.
		try {
			// The path segment is decoded again; a "+" stays a "+". UTF-8 is always
			// available, so the catch is not expected to run.
			scanned = URLDecoder.decode(scanned.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new ApiException("scan.decode-failed");
		}
		
		Configuration config = configSrvc.getConfiguration(configId);
		Accreditation accr = config.getAccreditation();
		
		// LIST returns the matches without picking one participant; for any other behavior, or
		// with no accreditation setup, exactly one participant id is resolved first.
		if (accr != null && ScanBehavior.LIST.equals(accr.getScanBehavior())) {
			return participantApiSrvc.scanParticipantSearchResult(config, scanned, locale, uriBuilder);
		}
		
		Integer participantId = participantApiSrvc.scanParticipantSingleResult(config, scanned, locale, uriBuilder);
		
		// ACCREDITATION accredits the scanned participant at once; otherwise the participant is
		// returned as getParticipant would return it.
		if (accr != null && ScanBehavior.ACCREDITATION.equals(accr.getScanBehavior())) {
			return participantApiSrvc.accreditParticipant(participantId, config.getId(), locale, uriBuilder);
		}
		
		return getParticipant(participantId, config.getId(), locale, uriBuilder);
	}

	@GetMapping("{participantId}")
	public ClientParticipant getParticipant(@PathVariable("participantId") int participantId, @RequestParam("config") Integer configId, Locale locale, UriComponentsBuilder uriBuilder) {
		Configuration config = configSrvc.getConfiguration(configId);

		VentariRestClient vc = getVentariClient(config);
		// The same configuration client that loads the participant is later used to fetch its
		// upload files.
		Participant participant = vc.loadParticipant(participantId);
		
		// EXEC_LOAD is the rule execution that listeners read through getRuleExecution.
		return buildParticipantEvent(participant, Rule.EXEC_LOAD, config, uriBuilder, vc, locale).getParticipant();
	}

	@PostMapping
	public ClientParticipant createParticipant(@RequestBody List<ParticipantFieldValue> fields, @RequestParam("config") Integer configId, Locale locale, UriComponentsBuilder uriBuilder) {
		Configuration config = configSrvc.getConfiguration(configId);

		VentariRestClient vc = getVentariClient(config);

		// Each submitted value is keyed by the token of the field with its id, and upload fields
		// go through putUploadVal so they are kept apart from plain values.
		TokenValueList createValues = new TokenValueList();
		for(ParticipantFieldValue f : fields) {
			Field fieldDB = fieldSrvc.getFieldById(f.getId());
			if(fieldDB.isType(FieldType.UPLOAD)) createValues.putUploadVal(fieldDB.getToken(), f.getValue());
			else createValues.putVal(fieldDB.getToken(), f.getValue());
		}

		// The response is built from the participant that create returns, not from the submitted
		// list, so it carries that participant's id.
		Participant participant = vc.createParticipant(createValues);
		
		// EXEC_NONE is passed here, while update passes EXEC_SAVE.
		BuildParticipantEvent buildEvent = buildParticipantEvent(participant, Rule.EXEC_NONE, config, uriBuilder, vc, locale);
		ClientParticipant createdParticipant = buildEvent.getParticipant();

		createdParticipant.appendMessage()
				.success()
				.title(msg.get("api.participant.success.create.title", locale))
				.text(msg.get("api.participant.success.create.message", locale)).alert();

		return createdParticipant;
	}

	@PutMapping("{participantId}")
	public ClientParticipant updateParticipant(@RequestBody List<ParticipantFieldValue> fields, @PathVariable("participantId") int participantId, @RequestParam("config") Integer configId, Locale locale, UriComponentsBuilder uriBuilder) {
		Configuration config = configSrvc.getConfiguration(configId);

		VentariRestClient vc = getVentariClient(config);

		// Update fields
		TokenValueList updateValues = new TokenValueList();
		for(ParticipantFieldValue f : fields) {
			Field fieldDB = fieldSrvc.getFieldById(f.getId());
			if(fieldDB.isType(FieldType.UPLOAD)) updateValues.putUploadVal(fieldDB.getToken(), f.getValue());
			else updateValues.putVal(fieldDB.getToken(), f.getValue());
		}
		// Only the submitted fields are part of this update call.
		Participant participant = vc.updateParticipant(participantId, updateValues);
		
		BuildParticipantEvent buildEvent = buildParticipantEvent(participant, Rule.EXEC_SAVE, config, uriBuilder, vc, locale);
		ClientParticipant updatedParticipant = buildEvent.getParticipant();

		updatedParticipant.appendMessage()
				.success()
				.title(msg.get("api.participant.success.save.title", locale))
				.text(msg.get("api.participant.success.save.message", locale)).alert();

		return updatedParticipant;
	}

	/**
	 * Creates a new participant from the submitted values plus the remaining values of participant
	 * participantId, then returns the new one built as a fresh create would be.
	 */
	@PostMapping("{participantId}/copy")
	public ClientParticipant copyParticipant(@RequestBody List<ParticipantFieldValue> fields, @PathVariable("participantId") int participantId, @RequestParam("config") Integer configId, Locale locale, UriComponentsBuilder uriBuilder) {
		Configuration config = configSrvc.getConfiguration(configId);

		VentariRestClient vc = getVentariClient(config);

		Participant participant = vc.loadParticipant(participantId);
		participant.setStatus(0);

		TokenValueList createValues = new TokenValueList();
		for(ParticipantFieldValue f : fields) {
			Field fieldDB = fieldSrvc.getFieldById(f.getId());
			if(fieldDB.isType(FieldType.UPLOAD)) createValues.putUploadVal(fieldDB.getToken(), f.getValue());
			else createValues.putVal(fieldDB.getToken(), f.getValue());
		}

		// Do not copy some fields
		List<String> ignore = new ArrayList<>();
		// These tokens are never taken from the source participant; they reach the new one only if
		// they were submitted.
		ignore.add("id");
		ignore.add("barcode");
		ignore.add("status");
		for(Group g : fieldSrvc.getGroupsToEvent(config.getEvent())) {
			for(Field f : g.getFields()) {
				// Submitted values win, because a token already present in createValues is never
				// overwritten by the source value.
				if(createValues.get(f.getToken()).isPresent() || ignore.contains(f.getToken())) continue;

				String value = participant.getValue(f.getToken());

				if(f.isType(FieldType.UPLOAD)) {
					// Copy uploaded file
					if(value != null && !value.trim().isEmpty()) {
						// Any exception from this file load propagates and aborts the copy before
						// createParticipant runs, whereas replaceUploadValues only logs the same
						// kind of failure.
						String valBase64 = vc.getFileAsBase64(participantId, f.getVentariId());
						createValues.putUploadVal(f.getToken(), valBase64);
					}
				} else
					createValues.putVal(f.getToken(), value);
			}
		}

		Participant newParticipant = vc.createParticipant(createValues);
		
		BuildParticipantEvent buildEvent = buildParticipantEvent(newParticipant, Rule.EXEC_NONE, config, uriBuilder, vc, locale);
		ClientParticipant createdParticipant = buildEvent.getParticipant();

		createdParticipant.appendMessage()
				.success()
				.title(msg.get("api.participant.success.create.title", locale))
				.text(msg.get("api.participant.success.create.message", locale)).alert();

		return createdParticipant;
	}
}
