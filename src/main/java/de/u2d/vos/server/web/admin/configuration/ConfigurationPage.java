/*
 * Spring MVC controller under /admin/ec/configuration that lists, creates, edits, copies and
 * deletes the configurations of the session's current event. It also clones chosen configurations,
 * components and card templates into that event. Before each handler, getAllComponents publishes a
 * LoadConfigurationComponentEvent and exposes the map filled by its listeners as "components".
 * Create and update first bind a Configuration and validate it with ConfigurationValidator. They
 * then attach the current event, publish a SaveConfigurationEvent and save
 * event.getConfiguration() rather than the bound object. Results reach the user as flash
 * attributes across redirects, or as model attributes when the entity template renders directly.
 */
package de.u2d.vos.server.web.admin.configuration;

import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.configuration.ConfigurationComponent;
import de.u2d.vos.server.business.configuration.ConfigurationInsertService;
import de.u2d.vos.server.business.configuration.ConfigurationService;
import de.u2d.vos.server.business.configuration.ConfigurationSort;
import de.u2d.vos.server.business.event.EventService;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.infrastructure.MessageResolver;
import de.u2d.vos.server.web.admin.CurrentEvent;
import de.u2d.vos.server.web.admin.CurrentEventController;
import de.u2d.vos.server.web.admin.configuration.insert.InsertComponent;
import de.u2d.vos.server.web.admin.configuration.insert.InsertElement;
import de.u2d.vos.server.web.admin.configuration.insert.InsertEvent;
import de.u2d.vos.server.web.admin.configuration.insert.InsertForm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.ui.Model;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.SessionAttribute;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@CurrentEventController
@RequestMapping("/admin/ec/configuration")
public class ConfigurationPage {

	private static final String TEMPLATE_LIST = "configuration/list";
	private static final String TEMPLATE_ENTITY = "configuration/entity";
	private static final String TEMPLATE_INSERT = "configuration/insert";
	
	
	@Autowired	
	MessageResolver msg;
	@Autowired
	ApplicationEventPublisher applicationEventPblshr;
	@Autowired
	ConfigurationService configurationSrvc;
	@Autowired
	ConfigurationInsertService configurationInsertSrvc;
	@Autowired
	FieldService fieldSrvc;
	@Autowired
	EventService eventSrvc;
	@Autowired
	ConfigurationValidator configurationVldtr;
	
	
	@ModelAttribute(value = "components")
	public Map<String, List<ConfigurationComponent>> getAllComponents(
					@SessionAttribute("currentEvent") CurrentEvent currentEvent){
		
		LoadConfigurationComponentEvent event = new LoadConfigurationComponentEvent(this, currentEvent.getId());
		applicationEventPblshr.publishEvent(event);
		
		return event.getComponentMap();
	}
	
	
	@GetMapping
	public String listConfiguration(
			@SessionAttribute("currentEvent") CurrentEvent currentEvent, 
			Model m){
		
		// The list is sorted in place with ConfigurationSort, so the service must return a mutable
		// list.
		List<Configuration> list = configurationSrvc.getConfigurationsToEvent(currentEvent.getId());
		list.sort(new ConfigurationSort());
		m.addAttribute("configurations", list);
		return TEMPLATE_LIST;
	}
	
	
	@GetMapping("new")
	public String newConfiguration(Model m){
		// The shared entity template serves new, edit and copy; the "mode" attribute tells it
		// which form to render.
		m.addAttribute("configuration", new Configuration());
		m.addAttribute("mode", "new");
		return TEMPLATE_ENTITY;
	}
	
	
	/**
	 * params = "save" makes this handle only submits that carry a save parameter. On a validation
	 * error the bound object and its errors are shown again on the entity template.
	 */
	@PostMapping(value = "new", params = "save")
	public String createConfiguration(
			Configuration c, 
			BindingResult br, 
			RedirectAttributes ra,
			@SessionAttribute("currentEvent") CurrentEvent currentEvent){
		
		configurationVldtr.validate(c, br);
		if(br.hasErrors()){
			return TEMPLATE_ENTITY;
		}
		
		// The event always comes from the session, overriding whatever the form bound.
		c.setEvent(eventSrvc.getEvent(currentEvent.getId()));
		
		SaveConfigurationEvent event = new SaveConfigurationEvent(this, c);
		applicationEventPblshr.publishEvent(event);
		c = configurationSrvc.saveConfiguration(event.getConfiguration());
		
		ra.addFlashAttribute("alertSuccess", msg.get("configuration.action.result.created"));
		
		// The relative redirect resolves against /admin/ec/configuration/new. For example, a saved
		// id of 42 leads to /admin/ec/configuration/42.
		return "redirect:./" + c.getId();
	}
	
	
	@GetMapping("{id}")
	public String loadConfiguration(
			@PathVariable int id, 
			Model m, 
			RedirectAttributes ra){
		
		Configuration c = configurationSrvc.getConfiguration(id);
		
		// An unknown id sends a warning flash. "../configuration" from /admin/ec/configuration/7
		// resolves to the list at /admin/ec/configuration.
		if(c == null){
			ra.addFlashAttribute("alertWarning", msg.get("configuration.action.result.not-exist"));
			return "redirect:../configuration";
		}
		
		m.addAttribute("configuration", c);
		m.addAttribute("mode", "edit");
		
		return TEMPLATE_ENTITY;
	}
	
	
	/**
	 * Does the same as createConfiguration, but stays on the page instead of redirecting. The
	 * success alert goes into the model, along with the entity returned by the service.
	 */
	@PostMapping(value = "{id}", params = "save")
	public String saveConfiguration(
			Configuration c, 
			BindingResult br, 
			Model m,
			@SessionAttribute("currentEvent") CurrentEvent currentEvent){
		
		configurationVldtr.validate(c, br);
		if(br.hasErrors()){
			return TEMPLATE_ENTITY;
		}
		
		c.setEvent(eventSrvc.getEvent(currentEvent.getId()));
		
		SaveConfigurationEvent event = new SaveConfigurationEvent(this, c);
		applicationEventPblshr.publishEvent(event);
		c = configurationSrvc.saveConfiguration(event.getConfiguration());
		
		m.addAttribute("alertSuccess", msg.get("configuration.action.result.updated"));
		m.addAttribute("configuration", c);
		
		return TEMPLATE_ENTITY;
	}
	
	
	/**
	 * Binds a Configuration from the submitted form fields and passes it to the service with no
	 * validation.
	 */
	@PostMapping(value = "{id}", params = "delete")
	public String deleteConfiguration(
			Configuration c, 
			RedirectAttributes ra){
		
		configurationSrvc.deleteConfiguration(c);
		
		ra.addFlashAttribute("alertSuccess", msg.get("configuration.action.result.deleted"));
		
		return "redirect:../configuration";
	}
	
	
	@GetMapping("{id}/copy")
	public String copyConfiguration(
			@PathVariable int id, 
			Model m, 
			RedirectAttributes ra){
		
		// Fills the model with the configuration and mode "edit"; the next line then replaces mode
		// with "copy".
		loadConfiguration(id, m, ra);
		m.addAttribute("mode", "copy");
		
		return TEMPLATE_ENTITY;
	}
	
	
	@PostMapping(value = "{id}/copy", params = "save")
	public String saveConfigurationCopy(
			Configuration c, 
			BindingResult br, 
			RedirectAttributes ra,
			Model m){
		
		// A POST gets a new model, so mode "copy" must be set again here or the template would
		// lose it.
		configurationVldtr.validate(c, br);
		if(br.hasErrors()){
			m.addAttribute("mode", "copy");
			return TEMPLATE_ENTITY;
		}
		
		c = configurationSrvc.saveCopyOfConfiguration(c);
		
		ra.addFlashAttribute("alertSuccess", msg.get("configuration.action.result.updated"));
		
		// Resolves against /admin/ec/configuration/7/copy, so a new copy with id 12 lands on
		// /admin/ec/configuration/12.
		return "redirect:./../" + c.getId();
	}
	
	
	@GetMapping("insert")
	public String loadInsertConfiguration(
			@SessionAttribute("currentEvent") CurrentEvent currentEvent, 
			Model m){
		
		// The service builds one InsertEvent tree per event from the current event id; the
		// template then renders checkboxes for these trees.
		List<InsertEvent> events = configurationInsertSrvc.getDataForClone(currentEvent.getId());
		
		m.addAttribute("insertForm", new InsertForm(events));
		
		return TEMPLATE_INSERT;
	}
	
	
	@PostMapping("insert")
	public String validateInsertConfiguration(
			@ModelAttribute InsertForm form, 
			@SessionAttribute("currentEvent") CurrentEvent currentEvent,
			RedirectAttributes ra) throws Exception{
		
		// Makes one cloneIntoEvent call per bound source event, passing only the ids whose checked
		// flag came back true. For example, configurations 3 (checked) and 5 (unchecked) give {3}.
		// A list that was not bound (null) is skipped, and an event with nothing checked still
		// gets a call with empty sets.
		for (InsertEvent ie : form.getEvents()) {
			Set<Integer> configurationIds = new HashSet<>();
			if(ie.getConfigurations() != null){
				ie.getConfigurations().stream()
					.filter(InsertElement::isChecked)
					.map(InsertElement::getId)
					.forEach(ic -> configurationIds.add(ic));
			}
			Map<InsertComponent.InsertComponentType, Set<Integer>> componentIds = new HashMap<>();
			if(ie.getComponents() != null){
				// Keeps the checked ids separate per component type, so ids that repeat across
				// types do not clash.
				for (InsertComponent.InsertComponentType componentType : ie.getComponents().keySet()) {
					Set<Integer> ids = ie.getComponents().get(componentType).stream()
						.filter(InsertElement::isChecked)
						.map(InsertElement::getId)
						.collect(Collectors.toSet());
					
					if (componentIds.containsKey(componentType)) {
						componentIds.get(componentType).addAll(ids);
					}else{
						componentIds.put(componentType, ids);
					}
				}	
			}
			Set<Integer> cardTemplateIds = new HashSet<>();
			if(ie.getCardTemplates() != null){
				ie.getCardTemplates().stream()
					.filter(InsertElement::isChecked)
					.map(InsertElement::getId)
					.forEach(iel -> cardTemplateIds.add(iel));
			}
			
			configurationInsertSrvc.cloneIntoEvent(
					currentEvent.getId(), 
					configurationIds, 
					componentIds, 
					cardTemplateIds);
		}
		
		ra.addFlashAttribute("alertSuccess", msg.get("configuration.insert.result.assumed"));
		
		return "redirect:../configuration";
	}
}
