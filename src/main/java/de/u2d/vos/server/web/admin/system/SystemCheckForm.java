package de.u2d.vos.server.web.admin.system;

import de.u2d.vos.server.business.system.check.SystemCheck;

import java.util.List;

/**
 * Backing form of the system check page: the credentials and the optional Ventari event id the
 * checks run with, and the checks once they have run.
 */
public class SystemCheckForm
{
  private Integer id;
  private String url;
  private String user;
  private String password;
  private Integer eventId;
  private List<SystemCheck> checks;

  public SystemCheckForm()
  {
  }

  public SystemCheckForm(final Integer id, final String url)
  {
    this.id = id;
    this.url = url;
  }

  public Integer getId()
  {
    return id;
  }

  public void setId(Integer id)
  {
    this.id = id;
  }

  public String getUrl()
  {
    return url;
  }

  public void setUrl(String url)
  {
    this.url = url;
  }

  public String getUser()
  {
    return user;
  }

  public void setUser(String user)
  {
    this.user = user;
  }

  public String getPassword()
  {
    return password;
  }

  public void setPassword(String password)
  {
    this.password = password;
  }

  public Integer getEventId()
  {
    return eventId;
  }

  public void setEventId(Integer eventId)
  {
    this.eventId = eventId;
  }

  public List<SystemCheck> getChecks()
  {
    return checks;
  }

  public void setChecks(List<SystemCheck> checks)
  {
    this.checks = checks;
  }
}
