/*
 * Accepts card print requests for the card print module and reports queued print jobs grouped for
 * display. Before anything is queued, print() checks three things in turn: the chosen
 * configuration has a card print setup, the requested template is assigned to that setup, and the
 * template has content. Only then does it hand the job to the print executor. getPrintJobs() first
 * removes expired jobs, then turns each group from the job service into one PrintJob with one
 * entry per participant.
 */
package de.u2d.vos.server.web.api.cardprint;

import de.u2d.vos.server.business.cardtemplate.CardTemplate;
import de.u2d.vos.server.business.cardtemplate.CardTemplateService;
import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.configuration.ConfigurationService;
import de.u2d.vos.server.business.print.CardPrintJob;
import de.u2d.vos.server.business.print.PrintExecutor;
import de.u2d.vos.server.business.print.PrintJobService;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.api.AbstractApiController;
import de.u2d.vos.server.web.api.ApiController;
import de.u2d.vos.server.web.api.ApiMapping;
import de.u2d.vos.server.web.api.DefaultApiResponse;
import de.u2d.vos.server.web.api.error.ApiException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * REST API for card printing
 *
 */
@VosModuleConditional(VosModule.CARDPRINT)
@ApiController
@RequestMapping(ApiMapping.CARDPRINT)
public class CardPrintApi extends AbstractApiController {

	/**
	 * Injected services: configuration lookup, template lookup, job listing and cleanup, and the
	 * executor that queues print work.
	 */
	@Autowired
	ConfigurationService configurationSrvc;
	@Autowired
	CardTemplateService templateSrvc;
	@Autowired
	PrintJobService printJobSrvc;
	@Autowired
	PrintExecutor printExctr;
	
	/**
	 * Both a missing card print setup and a template not assigned to it raise the same error key,
	 * so the client sees a single "printer not found" case.
	 */
	@PostMapping("print")
	public DefaultApiResponse print(@RequestParam("card") Integer templateId, 
			@RequestParam("participant") Integer[] participantIds,
			@RequestParam("config") Integer configId,
	        Locale locale) {
		// The result is dereferenced at once, so the configuration service must return a
		// configuration for configId.
		Configuration config = configurationSrvc.getConfiguration(configId);
		if (config.getCardPrintConfig() == null) {
			throw new ApiException("cardprint.printer.notfound");
		}
		// Compares with intValue() because == on two Integer objects compares references.
		// Assignments with a null template or null id are skipped. Example: templateId 7 with
		// assigned template ids 3 and 7 gives true.
		boolean assigned = config.getCardPrintConfig().getAssignments().stream()
				.map( cpa -> cpa.getCardTemplate() )
				.anyMatch( ct -> ct != null && ct.getId() != null
						&& ct.getId().intValue() == templateId.intValue() );
		if (!assigned) {
			throw new ApiException("cardprint.printer.notfound");
		}
		CardTemplate template = templateSrvc.getTemplate(templateId);
		if (template.getTemplate() == null) {
			throw new ApiException("cardprint.template.empty");
		}
		// Every participant id is passed in one call, together with the caller's login, bearer
		// token and language code such as "de".
		printExctr.addCardPrintJob(config, template, participantIds,
				authFcd.getUser().getLogin(),
				authFcd.getBearerToken(),
				locale.getLanguage());
		return new DefaultApiResponse();
	}
	
	@GetMapping("jobs")
	public List<PrintJob> getPrintJobs(Locale locale) {
		// Expired jobs are purged before reading, so they never show up in the result.
		printJobSrvc.deleteExpiredJobs();
		List<PrintJob> list = new ArrayList<>();
		LinkedHashMap<String, List<CardPrintJob>> allJobsMap = printJobSrvc.getAllCardPrintJobs();
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. Its
		// pattern is day.month.year hours:minutes.
		SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		for (List<CardPrintJob> allJobs : allJobsMap.values()) {
			// An empty group is skipped because the header below reads get(0).
			if (allJobs.isEmpty()) {
				continue;
			}
			PrintJob pj = new PrintJob();
			// The header values come from the group's first job, so every job in a group is taken
			// to share configuration, template and creation time.
			pj.setConfig(allJobs.get(0).getConfiguration().getName());
			pj.setCardTemplate(allJobs.get(0).getCardTemplate().getName());
			pj.setDate(df.format(allJobs.get(0).getCreated()));
			for (CardPrintJob j : allJobs) {
				PrintJobEntry pje = new PrintJobEntry();
				pje.setParticipantId(j.getParticipantId());
				pje.setStatus(j.getStatus().toString());
				// Info holds a message key, which is resolved for the request locale. When info is
				// null, the entry's info stays unset.
				if (j.getInfo() != null) {
					pje.setInfo(msg.get(j.getInfo(), locale));
				}
				pj.getEntries().add(pje);
			}
			list.add(pj);
		}
		return list;
	}
}
