/*
 * Holds one remote system as a JPA entity: display name, base URL, token, client timeout and
 * default flag, all plain getters and setters with no checks. Ids come from a database sequence,
 * and identity rests on the id alone.
 */
package de.u2d.vos.server.business.system;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;

/**
 * A VENTARI server the events are read from. The token tells the desk client's login which system
 * to authenticate against.
 */
@Entity
@SequenceGenerator(name = "ventari_system_generator", sequenceName = "ventari_system_seq", allocationSize = 1)
public class VentariSystem implements Serializable {

  private static final long serialVersionUID = 2L;

  /**
   * Drawn from ventari_system_seq one value per insert (allocationSize 1); it stays null until the
   * entity is first persisted.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "ventari_system_generator")
  private Integer id;

  private String name;

  private String url;

  private String token;

  /**
   * Used by the REST client and handed to the desk client as its connection timeout.
   */
  private int clientTimeout;

  /**
   * Primitive, so a new instance starts as false.
   */
  private boolean defaultSystem;

  public VentariSystem() {}

  /**
   * Only the id counts, so two unsaved systems (both ids null) are equal, and a system's hash
   * changes when it is first saved.
   */
  @Override
  public int hashCode() {
    return Objects.hash(id);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj)
      return true;
    if (obj == null || getClass() != obj.getClass())
      return false;
    final VentariSystem other = (VentariSystem) obj;
    return Objects.equals(id, other.id);
  }

  public Integer getId() {
    return id;
  }

  public void setId(final Integer id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(final String url) {
    this.url = url;
  }

  public String getToken() {
    return token;
  }

  public void setToken(final String token) {
    this.token = token;
  }

  public int getClientTimeout() {
    return clientTimeout;
  }

  public void setClientTimeout(final int clientTimeout) {
    this.clientTimeout = clientTimeout;
  }

  public boolean isDefaultSystem() {
    return defaultSystem;
  }

  public void setDefaultSystem(final boolean defaultSystem) {
    this.defaultSystem = defaultSystem;
  }
}
