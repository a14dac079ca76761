/*
 * Spring MVC controller for the binary assets of one theme, under /admin/e/theme/{id}/assets. It
 * lists the sorted assets, takes uploads that create a new asset or overwrite one with the same
 * file name, deletes assets by id, and serves the stored bytes of a named asset. Upload and delete
 * always redirect back to the asset list with a flash message. Serving returns the stored bytes
 * with the stored content type and size, or 404 if the theme or asset is missing.
 */
package de.u2d.vos.server.web.admin.theme;

import de.u2d.vos.server.business.theme.Theme;
import de.u2d.vos.server.business.theme.ThemeAsset;
import de.u2d.vos.server.business.theme.ThemeAssetSort;
import de.u2d.vos.server.business.theme.ThemeService;
import de.u2d.vos.server.infrastructure.MessageResolver;

import java.io.IOException;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
@RequestMapping("/admin/e/theme/{id}/assets")
public class ThemeAssetPage
{
  @Autowired
  MessageResolver msg;
  @Autowired
  ThemeService themeSrvc;


  @GetMapping
  public String loadAssets(@PathVariable int id, Model m, RedirectAttributes ra)
  {
    Theme t = themeSrvc.getTheme(id);
    if (t == null)
    {
      ra.addFlashAttribute("alertWarning", msg.get("theme.action.result.not-exist"));
      return "redirect:../../themes";
    }
    
    // Sorts the theme's own asset list in place, so the model gets the same list object in
    // ThemeAssetSort order.
    t.getAssets().sort(new ThemeAssetSort());
    m.addAttribute("assets", t.getAssets());
    
    return "theme/assets";
  }
  
  @PostMapping(params="upload")
  public String uploadAsset(@PathVariable int id, @RequestParam("uploadAsset") MultipartFile asset, 
    RedirectAttributes ra) throws IOException
  {
    // Empty or missing uploads are turned away before any lookup, so no zero-length asset is ever
    // stored.
    if (asset == null || asset.getBytes() == null || asset.getBytes().length == 0)
    {
      ra.addFlashAttribute("alertWarning", msg.get("theme.asset.error.file.empty"));
      // Spring fills {id} from the current request, so from /admin/e/theme/3/assets this resolves
      // back to /admin/e/theme/3/assets.
      return "redirect:../{id}/assets";
    }

    Theme t = themeSrvc.getTheme(id);
    if (t == null)
    {
      ra.addFlashAttribute("alertWarning", msg.get("theme.action.result.not-exist"));
      return "redirect:../../themes";
    }
      
    // an existing asset with the same name is overwritten
    boolean refresh = true;
    // The lookup is by the uploaded original file name within this theme; refresh records whether
    // a stored asset was found and only picks which success message is shown.
    ThemeAsset a = themeSrvc.findAssetByName(t, asset.getOriginalFilename());
    if (a == null)
    {
      a = new ThemeAsset();
      a.setName(asset.getOriginalFilename());
      refresh = false;
    }

    // Timestamp, content type, bytes and size are set on both paths, so an overwrite replaces all
    // of them while the existing record is kept.
    a.setModified(new Date());
    a.setContentType(asset.getContentType());
    a.setData(asset.getBytes());
    a.setSize(asset.getSize());
    
    a.setTheme(t);

    themeSrvc.saveAsset(a);
    
    if (refresh)
    {
      ra.addFlashAttribute("alertSuccess", msg.get("theme.asset.action.result.updated"));
    }
    else
    {
      ra.addFlashAttribute("alertSuccess", msg.get("theme.asset.action.result.created"));
    }
        
    return "redirect:../{id}/assets";
  }
  
  @PostMapping(params="deleteAsset")
  public String deleteAsset(@RequestParam("deleteAsset") long assetId, RedirectAttributes ra)
  {
    try
    {
      themeSrvc.deleteAsset(assetId);
    }
    catch (Exception e)
    {
      // Any exception from the service becomes an error flash message instead of an error page.
      ra.addFlashAttribute("alertError", msg.get("theme.asset.action.error.deleted"));
      return "redirect:../{id}/assets";
    }
    
    ra.addFlashAttribute("alertSuccess", msg.get("theme.asset.action.result.deleted"));
    return "redirect:../{id}/assets";
  }
  
  /**
   * The ".+" pattern keeps the whole name, dots included, so a name such as logo.png matches with
   * its extension.
   */
  @GetMapping("{assetName:.+}")
  @ResponseBody
  public ResponseEntity<?> getAsset(@PathVariable("id") int themeId, @PathVariable("assetName") String assetName)
  {
    Theme t = themeSrvc.getTheme(themeId);
    if (t == null)
    {
      // Both misses return a bodiless 404.
      return new ResponseEntity<>(HttpStatus.NOT_FOUND);
    }
    
    ThemeAsset asset = themeSrvc.findAssetByName(t, assetName);
    if (asset == null)
    {
      return new ResponseEntity<>(HttpStatus.NOT_FOUND);
    }
       
    // Length and type come from the stored metadata, and the sandbox policy header travels with
    // every served asset.
    return ResponseEntity
      .ok()
      .contentLength(asset.getSize())
      .contentType(MediaType.parseMediaType(asset.getContentType()))
      .header("Content-Disposition", "inline; filename=\"" + asset.getName() + "\"")
      .header("Content-Security-Policy", "sandbox")
      .body(asset.getData());
  }

}
