/*
 * Spring MVC controller for themes under /admin/e/theme: list, create, edit, copy and delete. One
 * entity template serves create, edit and copy, and the "mode" model attribute, set to new, edit
 * or copy, tells it which variant to render. Each save is checked by ThemeValidator first. Create
 * and copy redirect to the saved theme, while a successful edit re-renders through loadTheme so
 * the stored state is shown.
 */
package de.u2d.vos.server.web.admin.theme;

import de.u2d.vos.server.business.theme.Theme;
import de.u2d.vos.server.business.theme.ThemeAsset;
import de.u2d.vos.server.business.theme.ThemeAssetSort;
import de.u2d.vos.server.business.theme.ThemeService;
import de.u2d.vos.server.business.theme.ThemeSort;
import de.u2d.vos.server.infrastructure.MessageResolver;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/admin/e/theme")
public class ThemePage
{
  private static final String TEMPLATE_LIST = "theme/list";
  private static final String TEMPLATE_ENTITY = "theme/entity";

  @Autowired
  MessageResolver msg;
  @Autowired
  ThemeService themeSrvc;
  @Autowired
  ThemeValidator themeVldtr;


  @GetMapping
  public String listTheme(Model m)
  {
    List<Theme> themes = themeSrvc.getAllThemes();
    // Sorts the service's list in place in ThemeSort order before exposing it.
    themes.sort(new ThemeSort());
    m.addAttribute("allThemes", themes);
    
    return TEMPLATE_LIST;
  }

  @GetMapping("new")
  public String newTheme(@ModelAttribute Theme theme, Model m)
  {
    m.addAttribute("mode", "new");
    return TEMPLATE_ENTITY;
  }
  
  @PostMapping(value="new", params="save")
  public String createTheme(Theme theme, BindingResult br, RedirectAttributes ra, Model m)
  {
    themeVldtr.validate(theme, br);
    if (br.hasErrors())
    {
      m.addAttribute("mode", "new");
      return TEMPLATE_ENTITY;
    }
        
    // The saved instance supplies the new id: id 7 gives "redirect:./7", which resolves from
    // /admin/e/theme/new to /admin/e/theme/7.
    theme = themeSrvc.saveTheme(theme);
        
    ra.addFlashAttribute("alertSuccess", msg.get("theme.action.result.created"));
    return "redirect:./"+theme.getId();
  }
  
  @GetMapping("{id}")
  public String loadTheme(@PathVariable int id, Model m, RedirectAttributes ra)
  {
    Theme t = themeSrvc.getTheme(id);
    if (t == null)
    {
      ra.addFlashAttribute("alertWarning", msg.get("theme.action.result.not-exist"));
      // From /admin/e/theme/5 this resolves to the list at /admin/e/theme.
      return "redirect:../theme";
    }
    
    // The assets are sorted on the loaded theme and also exposed under their own key, which the
    // entity template reads alongside the theme.
    t.getAssets().sort(new ThemeAssetSort());
    
    m.addAttribute("theme", t);
    m.addAttribute("assets", t.getAssets());
    m.addAttribute("mode", "edit");
    
    return TEMPLATE_ENTITY;
  }

  @PostMapping(value="{id}", params="save")
  public String saveTheme(Theme theme, BindingResult br, Model m, RedirectAttributes ra)
  {
    themeVldtr.validate(theme, br);
    if (br.hasErrors())
    {
      // The form holds no assets, so the stored ones are shown, sorted as loadTheme does.
      List<ThemeAsset> assets = themeSrvc.getTheme(theme.getId()).getAssets();
      assets.sort(new ThemeAssetSort());
      m.addAttribute("assets", assets);
      m.addAttribute("mode", "edit");
      return TEMPLATE_ENTITY;
    }
        
    theme = themeSrvc.saveTheme(theme);
       
    // The message is put into the model, and loadTheme then reads the theme again, so the view
    // shows the stored values, sorted assets and mode "edit".
    m.addAttribute("alertSuccess", msg.get("theme.action.result.updated"));
    return loadTheme(theme.getId(), m, ra);
  }
  
  @GetMapping("{id}/copy")
  public String copyTheme(@PathVariable int id, Model m, RedirectAttributes ra)
  {
    // loadTheme fills the model with the theme, its assets and mode "edit"; its return value is
    // discarded and the mode is then replaced by "copy".
    loadTheme(id, m, ra);
    m.addAttribute("mode", "copy");
    return TEMPLATE_ENTITY;
  }
  
  @PostMapping(value="{id}/copy", params="save")
  public String saveCopyTheme(Theme theme, BindingResult br, RedirectAttributes ra, Model m)
  {
    themeVldtr.validate(theme, br);
    if (br.hasErrors())
    {
      m.addAttribute("mode", "copy");
      return TEMPLATE_ENTITY;
    }
        
    // saveCopyOfTheme returns the new theme, whose id builds the redirect: from
    // /admin/e/theme/5/copy, "./../9" resolves to /admin/e/theme/9.
    theme = themeSrvc.saveCopyOfTheme(theme);
       
    ra.addFlashAttribute("alertSuccess", msg.get("theme.action.result.updated"));
    return "redirect:./../"+theme.getId();
  }

  @PostMapping(value="{id}", params="delete")
  public String deleteTheme(Theme theme, RedirectAttributes ra)
  {
    // Only the bound id is used; the other form fields play no part in deletion.
    themeSrvc.deleteTheme(theme.getId());
    
    ra.addFlashAttribute("alertSuccess", msg.get("theme.action.result.deleted"));
    return "redirect:../theme";
  }

}
