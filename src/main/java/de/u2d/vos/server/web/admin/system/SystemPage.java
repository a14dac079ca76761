/*
 * Spring MVC controller for the admin pages under /admin/a/system that list, create, edit, delete
 * and check systems. Create and edit posts go through SystemValidator before SystemService saves
 * anything, and invalid input re-renders the entity template with the bound values and field
 * errors. Create, delete and lookups of unknown ids redirect with a flash message, while a
 * successful edit renders the same view with the message put in the model. The check pages prefill
 * a SystemCheckForm from the stored system and show the results of SystemService.checkSystem on
 * it. User-facing texts are looked up by key through MessageResolver.
 */
package de.u2d.vos.server.web.admin.system;

import de.u2d.vos.server.business.system.SystemService;
import de.u2d.vos.server.business.system.SystemSort;
import de.u2d.vos.server.business.system.VentariSystem;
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
@RequestMapping("/admin/a/system")
public class SystemPage
{
  private static final String TEMPLATE_LIST = "system/list";
  private static final String TEMPLATE_ENTITY = "system/entity";
  private static final String TEMPLATE_CHECK = "system/check";

  @Autowired
  MessageResolver msg;
  @Autowired
  SystemService systemSrvc;
  @Autowired
  SystemValidator systemVldtr;


  @GetMapping
  public String listSystem(Model m)
  {
    List<VentariSystem> systems = systemSrvc.getAllSystems();
    // Sorts the list returned by the service in place, in the order SystemSort defines.
    systems.sort(new SystemSort());
    m.addAttribute("allSystems", systems);
    
    return TEMPLATE_LIST;
  }

  @GetMapping("new")
  public String newSystem(@ModelAttribute("ventariSystem") VentariSystem system)
  {
    return TEMPLATE_ENTITY;
  }
  
  @PostMapping(value="new", params="save")
  public String createSystem(VentariSystem system, BindingResult br, RedirectAttributes ra)
  {
    systemVldtr.validate(system, br);
    if (br.hasErrors())
    {
      return TEMPLATE_ENTITY;
    }
        
    // The returned instance is kept because its id builds the redirect: id 7 gives "redirect:./7",
    // which resolves from /admin/a/system/new to /admin/a/system/7.
    system = systemSrvc.saveSystem(system);
        
    // A flash attribute outlives the redirect, so the next page can still show the message.
    ra.addFlashAttribute("alertSuccess", msg.get("system.action.result.created"));
    return "redirect:./"+system.getId();
  }

  @GetMapping("{id}")
  public String loadSystem(@PathVariable int id, Model m, RedirectAttributes ra)
  {
    VentariSystem s = systemSrvc.getSystem(id);
    if (s == null)
    {
      ra.addFlashAttribute("alertWarning", msg.get("system.action.result.not-exist"));
      // From /admin/a/system/5 the relative target "../system" resolves to the list at
      // /admin/a/system.
      return "redirect:../system";
    }
    m.addAttribute("ventariSystem", s);
    
    return TEMPLATE_ENTITY;
  }
  
  @PostMapping(value="{id}", params="save")
  public String saveSystem(VentariSystem system, BindingResult br, Model m)
  {
    systemVldtr.validate(system, br);
    
    if (br.hasErrors())
    {
      return TEMPLATE_ENTITY;
    }
    
    systemSrvc.saveSystem(system);
    
    // No redirect follows, so the message goes straight into the model of the view rendered in
    // this request.
    m.addAttribute("alertSuccess", msg.get("system.action.result.updated"));
    return TEMPLATE_ENTITY;
  }
  
  @PostMapping(value="{id}", params="delete")
  public String deleteSystem(VentariSystem system, RedirectAttributes ra)
  {
    // Deletes the system as bound from the form fields; it is not looked up again by id first.
    systemSrvc.deleteSystem(system);
    
    ra.addFlashAttribute("alertSuccess", msg.get("system.action.result.deleted"));
    return "redirect:../system";
  }
  
  @GetMapping("{id}/check")
  public String loadCheckSystem(@PathVariable int id, RedirectAttributes ra, Model m)
  {
    VentariSystem s = systemSrvc.getSystem(id);
    if (s == null)
    {
      ra.addFlashAttribute("alertWarning", msg.get("system.action.result.not-exist"));
      // From /admin/a/system/5/check the path is one level deeper, so "../../system" is needed to
      // reach /admin/a/system.
      return "redirect:../../system";
    }
    
    m.addAttribute("checkForm", new SystemCheckForm(id, s.getUrl()));
    
    return TEMPLATE_CHECK;
  }

  @PostMapping("{id}/check")
  public String doCheckSystem(@PathVariable int id, @ModelAttribute("checkForm") SystemCheckForm form, BindingResult br, Model m)
  {
    // Only binding errors are checked here; no validator runs on the check form.
    if (br.hasErrors())
    {
      return TEMPLATE_CHECK;
    }
    
    // The system is read again by its path id, and the results are stored on the form, so the
    // re-rendered check template shows them next to the submitted user, password and event id.
    form.setChecks(
      systemSrvc.checkSystem(systemSrvc.getSystem(id), form.getUser(), form.getPassword(), form.getEventId()));
  
    return TEMPLATE_CHECK;
  }

}
