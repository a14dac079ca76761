/*
 * Creates stored card print jobs, one per participant, that share one job key. It also records
 * each job's outcome from asynchronous print results, removes jobs older than a day and lists all
 * jobs grouped by key. createCardPrintJobs gives every job of a batch the same creation time and
 * key. handleCardPrintResults waits on each future in map order and writes the outcome through
 * updateCardPrintJob. getAllCardPrintJobs relies on the fixed-width timestamp at the front of the
 * key to put the newest batch first.
 */
package de.u2d.vos.server.business.print;

import de.u2d.vos.server.business.cardtemplate.CardTemplate;
import de.u2d.vos.server.business.configuration.Configuration;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class PrintJobService {

	private static final Logger LOG = LoggerFactory.getLogger(PrintJobService.class);

	@Autowired
	CardPrintJobRepo cardPrintJobRp;

	@Transactional
	public List<CardPrintJob> createCardPrintJobs(Configuration configuration, CardTemplate cardTemplate,
			List<Integer> participantIds) {

		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		Date created = new Date();

		// The key is the 17-digit timestamp, then the configuration id and the template id, joined
		// by underscores. Because the timestamp leads and has a fixed width, comparing keys as
		// strings orders batches by creation time.
		String jobKey = df.format(created) + "_" + configuration.getId() + "_" + cardTemplate.getId();

		List<CardPrintJob> createdJobs = new ArrayList<>();
		// Numbering starts at 1 and follows the order of participantIds, which keeps the list
		// order inside a batch.
		int sort = 1;
		for (Integer p : participantIds) {
			CardPrintJob job = new CardPrintJob();
			job.setParticipantId(p);
			job.setConfiguration(configuration);
			job.setCardTemplate(cardTemplate);
			job.setCreated(created);
			job.setJobKey(jobKey);
			job.setStatus(PrintJobStatus.OPEN);
			job.setSort(sort);

			// The instance returned by save is collected, so callers get the persisted jobs.
			createdJobs.add(cardPrintJobRp.save(job));
			sort++;
		}

		return createdJobs;
	}

	@Transactional
	public void deleteExpiredJobs() {
		// The cutoff is 24 hours before now in the system time zone, and only jobs created
		// strictly before it are deleted.
		LocalDateTime yesterday = LocalDateTime.now().minusDays(1);
		Date date = Date.from(yesterday.atZone(ZoneId.systemDefault()).toInstant());
		cardPrintJobRp.deleteAll(cardPrintJobRp.findByCreatedLessThan(date));
	}

	@Transactional
	public void updateCardPrintJob(String jobId, String info, PrintJobStatus status) {
		// An unknown jobId makes Optional.get throw NoSuchElementException, so nothing is updated.
		CardPrintJob job = cardPrintJobRp.findById(jobId).get();
		job.setStatus(status);
		job.setInfo(info);
		cardPrintJobRp.save(job);
	}

	@Async
	public void handleCardPrintResults(LinkedHashMap<String, Future<PrintTaskResult>> resultMap) {

		// The map keeps its insertion order, and get() blocks until each task finishes. A slow
		// task therefore delays the status updates of every later entry.
		for (Map.Entry<String, Future<PrintTaskResult>> entry : resultMap.entrySet()) {

			PrintJobStatus status = PrintJobStatus.DONE;
			String info = null;
			try {
				PrintTaskResult ptr = entry.getValue().get();
				// Any result other than SUCCESS, including READ_CARD_FAILED, marks the job FAILED.
				// For example, ERROR_PRINT gives the info "cardprint.error.ERROR_PRINT".
				if (!ptr.equals(PrintTaskResult.SUCCESS)) {
					status = PrintJobStatus.FAILED;
					info = "cardprint.error." + ptr.toString();
				}
			} catch (InterruptedException | ExecutionException e) {
				LOG.warn("print task failed", e);
				status = PrintJobStatus.FAILED;
			}
			updateCardPrintJob(entry.getKey(), info, status);
		}
	}

	@Transactional(readOnly = true)
	public LinkedHashMap<String, List<CardPrintJob>> getAllCardPrintJobs() {

		List<CardPrintJob> jobs = (List<CardPrintJob>) cardPrintJobRp.findAll();
		return jobs.stream().sorted((o1, o2) -> {
			// The negated comparison sorts keys in descending order, so the newest batch comes
			// first, and jobs with the same key are sorted by ascending sort. groupingBy into a
			// LinkedHashMap keeps that order for the groups and for the list in each group.
			int compare = -o1.getJobKey().compareTo(o2.getJobKey());
			if (compare == 0) {
				compare = o1.getSort() - o2.getSort();
			}
			return compare;
		}).collect(Collectors.groupingBy(CardPrintJob::getJobKey, LinkedHashMap::new, Collectors.toList()));
	}
}
