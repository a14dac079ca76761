package de.u2d.vos.server.business.user;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;

/**
 * Per admin login: the event chosen last, restored as current event on the next login.
 */
@Entity
public class VosUser implements Serializable {

  private static final long serialVersionUID = 2L;

  @Id
  private String login;

  private Integer eventId;

  public VosUser() {}

  public VosUser(final String login) {
    this.login = login;
  }

  public String getLogin() {
    return login;
  }

  public void setLogin(final String login) {
    this.login = login;
  }

  public Integer getEventId() {
    return eventId;
  }

  public void setEventId(final Integer eventId) {
    this.eventId = eventId;
  }
}
