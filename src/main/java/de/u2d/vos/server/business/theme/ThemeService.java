/*
 * Transactional service over themes and their assets. Saving a default theme clears the flag on
 * the previous default. Deleting a theme first detaches it from every event that uses it. Copying
 * saves the given theme as a new record and duplicates the stored assets of the original onto the
 * copy.
 */
package de.u2d.vos.server.business.theme;

import de.u2d.vos.server.business.BusinessException;
import de.u2d.vos.server.business.event.EventRepo;

import java.util.Date;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ThemeService {
  @Autowired
  ThemeRepo themeRepo; // NOSONAR

  @Autowired
  ThemeAssetRepo assetRepo; // NOSONAR

  @Autowired
  EventRepo eventRepo; // NOSONAR

  public List<Theme> getAllThemes() {
    return (List<Theme>) themeRepo.findAll();
  }

  public Theme getTheme(final int id) {
    final Optional<Theme> opt = themeRepo.findById(id);
    if (!opt.isPresent())
      throw new BusinessException("theme.not-found").addMessageArgument(id);
    return opt.get();
  }

  /**
   * findById(...).get() throws NoSuchElementException for an unknown id. Events pointing at the
   * theme are set to no theme and saved before the theme is deleted.
   */
  public void deleteTheme(final int id) {
    final Theme t = themeRepo.findById(id).get();
    // remove all references to this theme
    eventRepo.findByTheme(t).forEach(e -> {
      e.setTheme(null);
      eventRepo.save(e);
    });
    // finally delete theme
    themeRepo.delete(t);
  }

  public Theme saveTheme(final Theme theme) {
    // Same rule as for systems: the old default loses its flag unless it is the theme being saved.
    if (theme.isDefaultTheme()) {
      final Theme oldDefault = themeRepo.findByDefaultThemeIsTrue();
      if (null != oldDefault && !oldDefault.equals(theme)) {
        oldDefault.setDefaultTheme(false);
        themeRepo.save(oldDefault);
      }
    }
    return themeRepo.save(theme);
  }

  public Theme saveCopyOfTheme(final Theme theme) {
    // The original is loaded before setId(null), while its id is still known. Its assets come from
    // the stored state, not from the passed object.
    final Theme orig = themeRepo.findById(theme.getId()).get();
    // clone theme
    theme.setId(null);
    theme.setDefaultTheme(false);
    // With a null id the save inserts a new record. The passed object itself becomes the copy, and
    // it is never the default.
    final Theme copy = themeRepo.save(theme);
    // copy all assets of the original theme to the copy
    orig.getAssets().forEach(a -> {
      final ThemeAsset aCopy = new ThemeAsset(a);
      aCopy.setId(null);
      aCopy.setTheme(copy);
      aCopy.setModified(new Date());
      assetRepo.save(aCopy);
    });
    return copy;
  }

  public Theme getDefaultTheme() {
    return themeRepo.findByDefaultThemeIsTrue();
  }

  public void saveAsset(final ThemeAsset asset) {
    assetRepo.save(asset);
  }

  public void deleteAsset(final long id) {
    assetRepo.deleteById(id);
  }

  public ThemeAsset findAssetByName(final Theme t, final String name) {
    return assetRepo.findByThemeAndName(t, name);
  }
}
