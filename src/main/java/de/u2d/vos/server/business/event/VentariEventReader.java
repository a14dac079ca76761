/*
 * Reads one event's configuration and mail merge data from Ventari, either once or on a repeating
 * schedule. Every read uses the credentials last passed to initAuth. initSchedule stores the event
 * id and interval and reads once at once. Only on success does it cancel any earlier schedule and
 * start a periodic one. Each periodic run reloads the event by id, reads again and records the
 * time. One instance holds only one schedule at a time.
 */
package de.u2d.vos.server.business.event;

import de.u2d.vos.server.infrastructure.BasicAuth;
import de.u2d.vos.server.ventari.VentariService;
import de.u2d.vos.server.ventari.api.VentariClientException;

import java.util.Date;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.support.PeriodicTrigger;
import org.springframework.stereotype.Component;

@Component
public class VentariEventReader {
	private static final Logger LOG = LoggerFactory.getLogger(VentariEventReader.class);

	@Autowired
	EventService eventSrvc;
	@Autowired
	VentariService ventariSrvc;
	@Autowired
	TaskScheduler taskSchdlr;

	/**
	 * Null whenever no schedule is active. isScheduleRunning tests exactly this.
	 */
	private ScheduledFuture<?> scheduledFuture;
	private String user;
	private String password;
	private int eventId;
	private int minutes;
	private Date lastRun;

	public void initAuth(String user, String password) {
		this.user = user;
		this.password = password;
	}
	
	private Runnable load() {
		return () -> {
			Event e = eventSrvc.getEvent(eventId);
			if (e == null)
				return;

			VentariEventReaderResult r = read(e);

			// Set after every scheduled read, whatever its result.
			lastRun = new Date();
			LOG.info("scheduled event config read for event with Ventari-ID {} with user '{}' result: {}", e.getVentariId(), user, r);
		};
	}

	public boolean isScheduleRunning() {
		return scheduledFuture != null;
	}

	public boolean initSchedule(int eventId, int minutes) {
		this.eventId = eventId;
		this.minutes = minutes;

		Event e = eventSrvc.getEvent(this.eventId);
		if (e == null)
			return false;

		VentariEventReaderResult r = read(e);
		// A failed first read returns false before any schedule is cancelled or started, and
		// lastRun stays unchanged.
		if (r != VentariEventReaderResult.SUCCESS) {
			return false;
		}

		lastRun = new Date();

		// re-read every configured number of minutes; a schedule started before ends here
		abortSchedule();
		scheduledFuture = taskSchdlr.schedule(load(), new PeriodicTrigger(this.minutes, TimeUnit.MINUTES));
		return true;
	}

	public void abortSchedule() {
		if (scheduledFuture != null) {
			scheduledFuture.cancel(true);
		}
		scheduledFuture = null;
	}

	/**
	 * Mail merge is read only after the config read succeeds, and the first failure decides the
	 * result. A config error returns ERROR_CONFIG without trying mail merge.
	 */
	public VentariEventReaderResult read(Event event) {
		try {
			ventariSrvc.readVentariConfig(event, user, password);
		} catch (VentariClientException e) {
			LOG.info("could not read event from ventari", e);
			return VentariEventReaderResult.ERROR_CONFIG;
		}

		try {
			ventariSrvc.readMailMerge(event, new BasicAuth(user, password));
		} catch (VentariClientException e) {
			LOG.info("could not read mail merge from ventari (status code: " + e.getStatusCode() + ")");
			return VentariEventReaderResult.ERROR_MAILMERGE;
		}

		return VentariEventReaderResult.SUCCESS;
	}

	public int getEventId() {
		return eventId;
	}

	public int getMinutes() {
		return minutes;
	}

	public Date getLastRun() {
		return lastRun;
	}
}
