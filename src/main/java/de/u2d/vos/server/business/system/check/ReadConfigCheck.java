package de.u2d.vos.server.business.system.check;

import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.system.VentariSystem;
import de.u2d.vos.server.infrastructure.BasicAuth;
import de.u2d.vos.server.ventari.api.VentariClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Check that reads the configuration of the selected VENTARI event. This test is only done, if an event id
 * is given.
 */
public class ReadConfigCheck extends SystemCheck {
  private static final Logger LOG = LoggerFactory.getLogger(ReadConfigCheck.class);

  private VentariSystem system;
  private Integer eventId;
  private BasicAuth auth;

  public ReadConfigCheck(final VentariSystem system, final Integer eventId, final BasicAuth auth) {
    this.system = system;
    this.eventId = eventId;
    this.auth = auth;
  }

  @Override
  public void execute() {
    // Without an event id the check returns before super.execute() and leaves passed and info
    // untouched.
    if (null == eventId) return; // cant test without event
    super.execute();
    // start client test
    Event event = new Event();
    event.setSystem(system);
    event.setVentariId(eventId);
    // A throwaway Event carries the system and VENTARI id the client needs. It is never saved.
    final VentariClient vc = new VentariClient.Builder().forEvent(event).withAuth(auth).build();
    try {
      if (null != vc.readEventConfig()) passed = true;
      else info = "read event fields returned null";
    } catch (Exception e) {
      info = e.getMessage();
      LOG.info("error occured: {}", e.getMessage());
    }
  }

}
