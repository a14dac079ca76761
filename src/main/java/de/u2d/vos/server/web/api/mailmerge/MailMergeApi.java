/*
 * Runs an assigned mail-merge document for a set of participants in one configuration. The
 * assignment decides whether the client receives a download URL or the document is sent to the
 * assigned printer through the Ventari REST client. After either branch, if the configuration's
 * mail-merge settings carry an impact, impact values are computed for each participant from its
 * loaded values and written back to that participant.
 */
package de.u2d.vos.server.web.api.mailmerge;

import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.configuration.ConfigurationService;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.impact.ImpactService;
import de.u2d.vos.server.business.mailmerge.MailMerge;
import de.u2d.vos.server.business.mailmerge.MailMergeAssignment;
import de.u2d.vos.server.business.mailmerge.MailMergeService;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.ventari.api.rest.VentariRestClient;
import de.u2d.vos.server.ventari.dto.TokenValueList;
import de.u2d.vos.server.web.api.AbstractApiController;
import de.u2d.vos.server.web.api.ApiController;
import de.u2d.vos.server.web.api.ApiMapping;
import de.u2d.vos.server.web.api.download.DownloadTokenProvider;
import de.u2d.vos.server.web.api.error.ApiException;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.util.UriComponentsBuilder;

@VosModuleConditional(VosModule.MAILMERGE)
@ApiController
@RequestMapping(ApiMapping.MAILMERGE)
public class MailMergeApi extends AbstractApiController {
	
	@Autowired
	ConfigurationService configurationSrvc;
	@Autowired
	MailMergeService mailMergeSrvc;
	@Autowired
	ImpactService impactSrvc;
	@Autowired
	FieldService fieldSrvc;
	@Autowired
	DownloadTokenProvider downloadTokenPrvdr;
	
	@PostMapping("print")
	public MailMergeResult print(@RequestParam("document") Integer mailMergeId, @RequestParam("participant") Integer[] participantIds, @RequestParam("config") Integer configId, Locale locale, UriComponentsBuilder uriBuilder) {
		Configuration config = this.configurationSrvc.getConfiguration(configId);
		// A document id not assigned in this configuration ends the request with the
		// mailmerge.not-found error before any client is built.
		MailMergeAssignment mma = config.findMailMergeAssignment(mailMergeId);
		if(mma == null) {
			throw new ApiException("mailmerge.not-found");
		}
		MailMerge mm = mma.getMailMerge();
		VentariRestClient vrc = getVentariClient(config);
		// The language id is 2 when the locale's language is "en" in any case, otherwise 1; a
		// German or a French locale both give 1.
		int languageId = locale.getLanguage().equalsIgnoreCase("EN") ? 2 : 1;

		MailMergeResult result;
		if(mma.isDownload()) {
			// Only the download path rejects an empty participant array. The print path passes it
			// on as it is.
			if(participantIds.length == 0) {
				throw new ApiException("mailmerge.participant-empty");
			}
			// The URL is built from the request's root path, the current Ventari token, the event
			// id, the document name and its Ventari id, and the participant ids. The result
			// carries only this URL.
			String url = this.downloadTokenPrvdr.createMailMergeDownloadUrl(uriBuilder.path("/").toUriString(), authFcd.getVentariTokenId(), config.getEvent().getId(), mm.getName(), mm.getVentariId(), participantIds, languageId);
			result = new MailMergeResult(url);
		} else {
			// Printing reads the printer from the assignment. The client gets back a result
			// without a URL.
			String printerName = mma.getPrinter().getSystemName();
			this.mailMergeSrvc.printMailMerge(vrc, printerName, config.getEvent().getVentariId(), mm.getVentariId(), participantIds, languageId);
			result = new MailMergeResult();
		}
		// Impact write-back runs after both the download and the print branch, so a download
		// request also updates participants.
		if(config.getMailMergeConfig() != null && config.getMailMergeConfig().getImpact() != null) {
			Integer impactId = config.getMailMergeConfig().getImpact().getId();
			String user = authFcd.getUser().getLogin();
			for (Integer pId : participantIds) {
				// Each participant is loaded on its own so the impact service can compute values
				// from that participant's current values.
				Map<String, String> loadedValues = vrc.loadParticipant(pId).getValues().toMap();
				TokenValueList tokenValues = new TokenValueList();
				// Impact keys are field ids, and each one is resolved to its field's token because
				// the update takes token-keyed values.
				this.impactSrvc.getImpactValues(impactId, user, Optional.of(loadedValues))
					.forEach((k, v) -> 
						tokenValues.putVal(this.fieldSrvc.getFieldById(k).getToken(), v)
					);
				// One update call per participant. If a call fails partway, earlier participants
				// stay updated and the print or download URL has already been produced.
				vrc.updateParticipant(pId, tokenValues);
			}
		}

		return result;
	}

}
