package de.u2d.vos.server.business.user;

import de.u2d.vos.server.business.configuration.Configuration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * A desk client user, known by the login used at VENTARI. The table is not named "user", which
 * is a reserved word in H2.
 */
@Entity
@Table(name = "person")
@SequenceGenerator(name = "person_generator", sequenceName = "person_seq", allocationSize = 1)
public class User implements Serializable {

  private static final long serialVersionUID = 2L;

  @Id
  @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "person_generator")
  private Integer id;

  private String login;

  private String name;

  /**
   * Id of one of this user's configurations.
   */
  private Integer defaultConfig;

  /**
   * Owning side of Configuration.persons.
   */
  @ManyToMany
  private List<Configuration> configurations = new ArrayList<>();

  public User() {}

  public User(final String login, final String name) {
    this.login = login;
    this.name = name;
  }

  /**
   * Equality and hash use only the id, so a user bound from a form equals the stored one.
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
    final User other = (User) obj;
    return Objects.equals(id, other.id);
  }

  public Integer getId() {
    return id;
  }

  public void setId(final Integer id) {
    this.id = id;
  }

  public String getLogin() {
    return login;
  }

  public void setLogin(final String login) {
    this.login = login;
  }

  public String getName() {
    return name;
  }

  public void setName(final String name) {
    this.name = name;
  }

  public Integer getDefaultConfig() {
    return defaultConfig;
  }

  public void setDefaultConfig(final Integer defaultConfig) {
    this.defaultConfig = defaultConfig;
  }

  public List<Configuration> getConfigurations() {
    return configurations;
  }

  public void setConfigurations(final List<Configuration> configurations) {
    this.configurations = configurations;
  }
}
