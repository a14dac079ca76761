/*
 * Runs an action button for one participant and returns the rebuilt client view of that
 * participant. Submitted values arrive keyed by field id and are re-keyed by their Ventari tokens.
 * Values computed by the impact service for the button's action are added to them, and the result
 * is written back through the Ventari REST client. A BuildParticipantEvent is then published so
 * that listeners such as ActionButtonApiListener can fill the client participant. Upload values
 * are resolved after that, and a notification message is attached when the action defines one.
 */
package de.u2d.vos.server.web.api.actionbutton;

import de.u2d.vos.server.business.actionbutton.ActionButton;
import de.u2d.vos.server.business.actionbutton.ActionButtonService;
import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.configuration.ConfigurationService;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.field.FieldTokenMap;
import de.u2d.vos.server.business.field.FieldType;
import de.u2d.vos.server.business.impact.ImpactService;
import de.u2d.vos.server.business.rule.Rule;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.ventari.ParticipantValueMap;
import de.u2d.vos.server.ventari.api.rest.VentariRestClient;
import de.u2d.vos.server.ventari.dto.Participant;
import de.u2d.vos.server.ventari.dto.TokenValueList;
import de.u2d.vos.server.web.api.AbstractApiController;
import de.u2d.vos.server.web.api.ApiController;
import de.u2d.vos.server.web.api.ApiMapping;
import de.u2d.vos.server.web.api.Message;
import de.u2d.vos.server.web.api.participant.BuildParticipantEvent;
import de.u2d.vos.server.web.api.participant.ClientParticipant;
import de.u2d.vos.server.web.api.participant.ParticipantFieldValue;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.util.UriComponentsBuilder;

@VosModuleConditional(VosModule.ACTIONBUTTON)
@ApiController
@RequestMapping(ApiMapping.ACTIONBUTTON)
public class ActionButtonApi extends AbstractApiController {
	
	@Autowired
	ApplicationEventPublisher eventPblshr;
	@Autowired
	ConfigurationService configSrvc;
	@Autowired
	FieldService fieldSrvc;
	@Autowired
	ActionButtonService actionButtonSrvc;
	@Autowired
	ImpactService impactSrvc;
	
	/**
	 * The mapping here only declares {actionButtonId}, so participantId must come from the
	 * class-level request mapping. The configuration picked by the "config" parameter supplies the
	 * Ventari client, the event's fields and the action buttons shown afterwards.
	 */
	@PostMapping("{actionButtonId}")
	public ClientParticipant actionParticipant(@PathVariable("participantId") int participantId,
			@PathVariable("actionButtonId") int actionButtonId,
			@RequestBody List<ParticipantFieldValue> fields,
			@RequestParam("config") int configId,
			Locale locale,
			UriComponentsBuilder uriBuilder) {
		Configuration config = configSrvc.getConfiguration(configId);
		ActionButton ab = actionButtonSrvc.getActionButton(actionButtonId).get();
		
		VentariRestClient vc = getVentariClient(config);

		// The participant is loaded before any update so that the impact service below computes
		// its values from the stored state.
		Participant participant = vc.loadParticipant(participantId);
		TokenValueList updateValues = new TokenValueList();
		// Each submitted field id is resolved to its database Field so the value can be stored
		// under that field's token. Upload fields go through putUploadVal and all other fields
		// through putVal.
		for (ParticipantFieldValue f : fields) {
			Field fieldDB = fieldSrvc.getFieldById(f.getId());
			if (fieldDB.isType(FieldType.UPLOAD)) {
				updateValues.putUploadVal(fieldDB.getToken(), f.getValue());
			} else {
				updateValues.putVal(fieldDB.getToken(), f.getValue());
			}
			if (!fieldDB.isType(FieldType.UPLOAD)) {
				updateValues.putVal(fieldDB.getToken(), f.getValue());
			}
		}
				
		// The impact service returns values keyed by field id, and each id is turned into a token
		// here. These values are added after the submitted ones, using the logged-in user's login
		// and the participant's current token/value map.
		if (ab.getAction().getImpact() != null) {
			impactSrvc.getImpactValues(ab.getAction().getImpact(),
					authFcd.getUser().getLogin(), Optional.ofNullable(participant.getValues().toMap())).entrySet().forEach((entry) -> {
							updateValues.putVal(fieldSrvc.getFieldById(entry.getKey()).getToken(),entry.getValue());
						});
		}		
		// Ventari is only called when there is something to write. For example, an empty request
		// body combined with an impact that has no fields skips the update, and the participant as
		// loaded is used.
		if ((ab.getAction().getImpact() != null && ab.getAction().getImpact().hasFields()) || !fields.isEmpty()) {
			participant = vc.updateParticipant(participantId, updateValues);
		}
		
		FieldTokenMap fieldTokenMap = new FieldTokenMap(fieldSrvc.getFieldsToEvent(config.getEvent()),
				locale.getLanguage());
		BuildParticipantEvent buildEvent = new BuildParticipantEvent(this, config, participant,
				fieldTokenMap, Rule.EXEC_ACTION,
				locale, authFcd.getVentariTokenId(), uriBuilder.path("/").toUriString());
		// Spring's default event publishing runs the listeners before this call returns, so the
		// participant read two lines below already holds what they added. Upload values are
		// replaced only after all listeners have run.
		eventPblshr.publishEvent(buildEvent);
		buildEvent.replaceUploadValues(vc);
		ClientParticipant clientParticipant = buildEvent.getParticipant();

		if (ab.getAction() != null && ab.getAction().getNotification() != null) {			
			// The notification text is rendered with the participant returned by the update, when
			// an update was made.
			ParticipantValueMap valueMap = new ParticipantValueMap.Builder().setFieldTokenMap(fieldTokenMap)
				.setParticipant(participant).build();
			clientParticipant.addMessage(new Message(ab.getAction().getNotification(), valueMap, locale.getLanguage()));
		}		
		return clientParticipant;
	}
}
