/*
 * Tracks which event each login currently works on. VosUser stores the chosen event id per login,
 * and EventRepo resolves it to an Event wrapped in a CurrentEvent. The update uses the login of
 * the current Spring Security authentication.
 */
package de.u2d.vos.server.business.user;

import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.event.EventRepo;
import de.u2d.vos.server.web.admin.CurrentEvent;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class VosUserService {

  @Autowired
  VosUserRepo vosUserRp; //NOSONAR

  @Autowired
  EventRepo eventRp; //NOSONAR

  /**
   * Empty when the login has no record, the record holds no event id, or the event no longer
   * exists.
   */
  public Optional<CurrentEvent> getCurrentEvent(String login) {
    final Optional<VosUser> optVosUser = vosUserRp.findById(login);
    if (!optVosUser.isPresent()) return Optional.empty();
    final Integer eventId = optVosUser.get().getEventId();
    if (null == eventId) return Optional.empty();
    final Optional<Event> optEvent = eventRp.findById(eventId);
    if (!optEvent.isPresent()) return Optional.empty();
    return Optional.of(new CurrentEvent(optEvent.get()));
  }

  public void updateCurrentEvent(Integer eventId) {
    // This requires an authentication in the current security context; the login is taken from its
    // name.
    String login = SecurityContextHolder.getContext().getAuthentication().getName();
    final Optional<VosUser> optVosUser = vosUserRp.findById(login);
    // The record is created on the first update. Passing a null eventId stores no current event.
    final VosUser vosUser = optVosUser.isPresent() ? optVosUser.get() : new VosUser(login);
    vosUser.setEventId(eventId);
    vosUserRp.save(vosUser);
  }

}
