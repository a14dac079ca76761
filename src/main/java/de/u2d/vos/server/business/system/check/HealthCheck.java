/*
 * Checks that a Ventari system answers its status request. execute builds a client for the system
 * and sets passed only on STATUS_OK. Otherwise info holds the returned status or the exception
 * message.
 */
package de.u2d.vos.server.business.system.check;

import de.u2d.vos.server.business.system.VentariSystem;
import de.u2d.vos.server.ventari.api.VentariClient;
import de.u2d.vos.server.ventari.api.VentariStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HealthCheck extends SystemCheck {
  private static final Logger LOG = LoggerFactory.getLogger(HealthCheck.class);

  private VentariSystem system;

  public HealthCheck(final VentariSystem system) {
    this.system = system;
  }

  @Override
  public void execute() {
    super.execute();
    final VentariClient vc = new VentariClient.Builder().forSystem(system).build();
    VentariStatus status;
    try {
      status = vc.checkVentari();
    } catch (Exception e) {
      // Any failure of the client call ends the check unpassed, with the exception message as its
      // info.
      info = e.getMessage();
      LOG.info("error occured: {}", e);
      return;
    }
    if (status.equals(VentariStatus.STATUS_OK))
      passed = true;
    else
      info = "check returned '" + status.toString() + "'";
  }

}
