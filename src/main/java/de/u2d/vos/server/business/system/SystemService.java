/*
 * Service layer for Ventari system records, run inside a transaction and backed by SystemRepo.
 * Saving keeps the default flag on a single system by clearing it on the old default first.
 * Deleting removes the system's events through EventService before the system itself. Token lookup
 * for authentication falls back to the default system. checkSystem builds the connection checks,
 * runs them in order and returns them with their results.
 */
package de.u2d.vos.server.business.system;

import de.u2d.vos.server.business.BusinessException;
import de.u2d.vos.server.business.event.EventService;
import de.u2d.vos.server.business.system.check.HealthCheck;
import de.u2d.vos.server.business.system.check.MailMergeCheck;
import de.u2d.vos.server.business.system.check.ReadConfigCheck;
import de.u2d.vos.server.business.system.check.SystemCheck;
import de.u2d.vos.server.infrastructure.BasicAuth;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.transaction.Transactional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Transactional
public class SystemService {
  private static final Logger LOG = LoggerFactory.getLogger(SystemService.class);

  @Autowired
  EventService eventSrvc; // NOSONAR

  @Autowired
  SystemRepo systemRp;

  /**
   * When the incoming system is marked default, the stored default loses its flag first. Otherwise
   * two systems would carry it, and findByDefaultSystemIsTrue would no longer find a single
   * record.
   */
  public VentariSystem saveSystem(final VentariSystem system) {
    if (system.isDefaultSystem()) {
      final VentariSystem oldDefault = systemRp.findByDefaultSystemIsTrue();
      // The equals test keeps a re-save of the current default from clearing its own flag.
      if (null != oldDefault && !oldDefault.equals(system)) {
        oldDefault.setDefaultSystem(false);
        systemRp.save(oldDefault);
      }
    }
    return systemRp.save(system);
  }

  /**
   * Events belonging to the system are deleted first, then the system, all within the surrounding
   * transaction.
   */
  public void deleteSystem(final VentariSystem system) {
    // delete all events of this system
    eventSrvc.deleteAllEventsToSystem(system);
    // delete the system
    systemRp.delete(system);
  }

  public VentariSystem getSystem(final int systemId) {
    final Optional<VentariSystem> opt = systemRp.findById(systemId);
    if (!opt.isPresent())
      throw new BusinessException("system.not-found.id").addMessageArgument(systemId);
    return opt.get();
  }

  /**
   * A null or empty token selects the default system. The Optional is empty when no system matches
   * or no default exists.
   */
  public Optional<VentariSystem> findSystemForAuthentication(final String systemToken) {
    if (systemToken == null || systemToken.isEmpty())
      return Optional.ofNullable(systemRp.findByDefaultSystemIsTrue());
    return Optional.ofNullable(systemRp.findByToken(systemToken));
  }

  public List<VentariSystem> getAllSystems() {
    final List<VentariSystem> result = new ArrayList<>();
    systemRp.findAll().forEach(result::add);
    return result;
  }

  /**
   * Runs the health, read-config and mail-merge checks in that order. The last two do nothing when
   * eventId is null, so callers read passed and info from the returned list.
   */
  public List<SystemCheck> checkSystem(final VentariSystem system, final String user, final String password,
      final Integer eventId) {
    LOG.info("check system url[{}]", system.getUrl());
    final List<SystemCheck> checks = new ArrayList<>();
    final BasicAuth auth = new BasicAuth(user, password);
    checks.add(new HealthCheck(system));
    checks.add(new ReadConfigCheck(system, eventId, auth));
    checks.add(new MailMergeCheck(system, eventId, auth));
    checks.forEach(c -> c.execute());
    return checks;
  }

  /**
   * The token counts as unique when no stored system has it, or when the stored holder has the
   * same id as the given system.
   */
  public boolean isTokenUnique(final VentariSystem system) {
    final VentariSystem systemDB = systemRp.findByToken(system.getToken());
    if (null == systemDB) return true;
    return systemDB.getId() == system.getId();
  }

}
