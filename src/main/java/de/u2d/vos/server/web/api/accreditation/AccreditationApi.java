/*
 * REST endpoint for accreditation, registered only when the accreditation module is active. A POST
 * delegates to ParticipantApiService using the participant id from the body and the configuration
 * id from the "config" query parameter.
 */
package de.u2d.vos.server.web.api.accreditation;

import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.api.AbstractApiController;
import de.u2d.vos.server.web.api.ApiController;
import de.u2d.vos.server.web.api.ApiMapping;
import de.u2d.vos.server.web.api.participant.ClientParticipant;
import de.u2d.vos.server.web.api.participant.ParticipantApiService;

import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.util.UriComponentsBuilder;

@VosModuleConditional(VosModule.ACCREDITATION)
@ApiController
@RequestMapping(ApiMapping.ACCREDITATION)
public class AccreditationApi extends AbstractApiController {

	/**
	 * Left package-private, unlike the inherited protected fields. Spring still injects it by
	 * field.
	 */
	@Autowired ParticipantApiService participantApiSrvc;

	@PostMapping
	public ClientParticipant accreditParticipant(@RequestBody ClientParticipant clientParticipant,
			@RequestParam("config") Integer configId,
			Locale locale, UriComponentsBuilder uriBuilder) {
		// Only the id is read from the posted participant, and the other body fields are not used
		// here. Locale and the URI builder are passed on for the service's response.
		return participantApiSrvc.accreditParticipant(clientParticipant.getId(), configId, locale, uriBuilder);
	}
}
