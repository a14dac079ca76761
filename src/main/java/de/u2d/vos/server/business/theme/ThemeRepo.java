/*
 * Spring Data repository for Theme records with integer ids, finding the theme flagged default.
 */
package de.u2d.vos.server.business.theme;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ThemeRepo extends CrudRepository<Theme, Integer> {
  public Theme findByDefaultThemeIsTrue();
}
