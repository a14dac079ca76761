/*
 * Spring Data repository for ThemeAsset records with long ids, finding one asset by theme and
 * name.
 */
package de.u2d.vos.server.business.theme;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ThemeAssetRepo extends CrudRepository<ThemeAsset, Long>{
  public ThemeAsset findByThemeAndName(final Theme theme, final String name);
}
