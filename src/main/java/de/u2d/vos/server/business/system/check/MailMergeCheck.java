/*
 * Checks that the mail merge list of one Ventari event can be fetched with the given credentials.
 * execute builds a temporary Event carrying the system and the Ventari event id, builds a REST
 * client for it, and sets passed when the list comes back non-null.
 */
package de.u2d.vos.server.business.system.check;

import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.system.VentariSystem;
import de.u2d.vos.server.infrastructure.BasicAuth;
import de.u2d.vos.server.ventari.api.VentariClient;
import de.u2d.vos.server.ventari.api.VentariClientException;
import de.u2d.vos.server.ventari.api.rest.VentariRestClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MailMergeCheck extends SystemCheck {
  private static final Logger LOG = LoggerFactory.getLogger(MailMergeCheck.class);

  private VentariSystem system;
  private Integer eventId;
  private BasicAuth auth;

  public MailMergeCheck(final VentariSystem system, final Integer eventId, final BasicAuth auth) {
    this.system = system;
    this.eventId = eventId;
    this.auth = auth;
  }

  @Override
  public void execute() {
    // This return comes before super.execute, so without an event id the check stays exactly as it
    // was constructed.
    if (null == eventId) return; // cant test without event
    super.execute();
    // start client test
    Event event = new Event();
    // The Event is never stored; it only carries the system and the id into the client builder.
    event.setSystem(system);
    event.setVentariId(eventId);
    final VentariRestClient vrc = new VentariClient.Builder().forEvent(event).withAuth(auth).build();
    try {
      // A null list leaves passed false and info unset.
      if (null != vrc.listMailMerge()) passed = true;
    } catch(VentariClientException e) {
      // Only VentariClientException is caught here; any other exception propagates out of execute
      // to checkSystem.
      info = "Status " + e.getStatusCode();
      LOG.info("error occured: {}", e.getMessage());
    }
  }

}
