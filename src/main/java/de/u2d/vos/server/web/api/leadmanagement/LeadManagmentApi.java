/*
 * Creates a lead by posting field values for a configuration. When that configuration's lead
 * management has an impact, the impact values for the current user are appended to the request
 * fields. The combined list is then handed to the participant API, and the participant it creates
 * is returned. The controller is registered under the lead management module condition.
 */
package de.u2d.vos.server.web.api.leadmanagement;

import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.configuration.ConfigurationService;
import de.u2d.vos.server.business.impact.ImpactService;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.api.AbstractApiController;
import de.u2d.vos.server.web.api.ApiController;
import de.u2d.vos.server.web.api.ApiMapping;
import de.u2d.vos.server.web.api.participant.ClientParticipant;
import de.u2d.vos.server.web.api.participant.ParticipantApi;
import de.u2d.vos.server.web.api.participant.ParticipantFieldValue;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.util.UriComponentsBuilder;

@VosModuleConditional(VosModule.LEADMANAGEMENT)
@ApiController
@RequestMapping(ApiMapping.LEADMANAGEMENT)
public class LeadManagmentApi extends AbstractApiController {

	private static final Logger LOG = LoggerFactory.getLogger(LeadManagmentApi.class);
	
	@Autowired
	ConfigurationService configurationSrvc;
	@Autowired
	ParticipantApi participantApi;
	@Autowired
	ImpactService impactSrvc;
	
	@PostMapping
	public ClientParticipant createLead(@RequestBody List<ParticipantFieldValue> fields, @RequestParam("config") Integer configId, Locale locale, UriComponentsBuilder uriBuilder) {
		// The configuration is looked up here only to decide on impact values. The raw
		// configuration id is what gets forwarded to participant creation.
		Configuration config = this.configurationSrvc.getConfiguration(configId);
		// Impact values are added only when the configuration has a lead management with an
		// impact; otherwise the request fields pass through as sent.
		if(config.getLeadManagement() != null && config.getLeadManagement().getImpact() != null) {
			// Each impact entry becomes one extra ParticipantFieldValue, with the entry key as the
			// field id. Values are computed for the logged-in user's login with no loaded
			// participant values. They are appended to the request list in place, so a client-sent
			// field and an impact field with the same id both end up in it.
			this.impactSrvc.getImpactValues(config.getLeadManagement().getImpact(), authFcd.getUser().getLogin(), Optional.empty()).entrySet().forEach(entry -> {
				ParticipantFieldValue f = new ParticipantFieldValue();
				f.setId(entry.getKey());
				f.setValue(entry.getValue());
				fields.add(f);
			});
		}
		// The locale and URI builder are passed on unchanged, so the response is whatever
		// participant creation returns.
		return this.participantApi.createParticipant(fields, configId, locale, uriBuilder);
	}
	
}
