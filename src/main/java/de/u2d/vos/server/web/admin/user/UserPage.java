/*
 * Serves the admin pages for listing, creating, editing and deleting users, rendering either the
 * list template or the shared entity form. Spring runs loadAllConfigs before each handler here, so
 * every render of the form, including one after failed validation, has the grouped configurations
 * in the model. Create and update both pass the bound user through UserValidator before saving.
 * Create then redirects to the new user's page with a flash message, while update re-renders the
 * form in place.
 */
package de.u2d.vos.server.web.admin.user;

import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.configuration.ConfigurationService;
import de.u2d.vos.server.business.configuration.ConfigurationSort;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.event.EventSort;
import de.u2d.vos.server.business.user.User;
import de.u2d.vos.server.business.user.UserService;
import de.u2d.vos.server.business.user.UserSort;
import de.u2d.vos.server.infrastructure.MessageResolver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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
@RequestMapping("/admin/a/user")
public class UserPage {

	private static final String TEMPLATE_LIST = "user/list";
	private static final String TEMPLATE_ENTITY = "user/entity";

	@Autowired MessageResolver msg;
	@Autowired ConfigurationService configurationSrvc;
	@Autowired UserService userSrvc;

	@Autowired UserValidator userVldtr;

	/**
	 * Exposes every configuration grouped by event. Events are ordered by EventSort, and each
	 * event's list is ordered by ConfigurationSort.
	 */
	@ModelAttribute("configMap")
	public LinkedHashMap<Event,List<Configuration>> loadAllConfigs() {
		// groupingBy yields a map with no defined order, so its entries are sorted and then
		// inserted with forEachOrdered into this LinkedHashMap, which keeps that order for the
		// template.
		LinkedHashMap<Event,List<Configuration>> result = new LinkedHashMap<>();
		configurationSrvc.getAllConfigurations().stream()
				.collect(Collectors.groupingBy(Configuration::getEvent))
				.entrySet().stream()
				.sorted(Map.Entry.comparingByKey(new EventSort()))
				.forEachOrdered(e -> result.put(e.getKey(), e.getValue().stream()
					.sorted(new ConfigurationSort())
					.collect(Collectors.toList())));
		return result;
	}

	@GetMapping
	public String listUser(Model m) {
		List<User> users = userSrvc.getAllUser();
		// Sorts the list returned by the service in place, so that list has to be modifiable.
		users.sort(new UserSort());
		m.addAttribute("users", users);
		return TEMPLATE_LIST;
	}

	// create
	@GetMapping("new")
	public String newUser(@ModelAttribute User user) {
		return TEMPLATE_ENTITY;
	}

	@PostMapping(value = "new", params = "save")
	public String createUser(User user, BindingResult br, RedirectAttributes ra) {
		userVldtr.validate(user, br);
		// Returns the view rather than redirecting, so the entered values and the field errors
		// stay in the model for the form.
		if(br.hasErrors()) return TEMPLATE_ENTITY;
		user = userSrvc.saveUser(user);
		ra.addFlashAttribute("alertSuccess", msg.get("user.action.result.created"));
		// Relative to .../user/new, "./" plus the id resolves to .../user/{id}. The flash
		// attribute survives this redirect.
		return "redirect:./" + user.getId();
	}

	// edit
	@GetMapping("{id}")
	public String loadUser(@PathVariable int id, Model m, RedirectAttributes ra) {
		User u = userSrvc.getUser(id);
		if(u == null) {
			ra.addFlashAttribute("alertWarning", msg.get("user.action.result.not-exist"));
			// From .../user/{id}, "../user" resolves to the list page.
			return "redirect:../user";
		}
		m.addAttribute("user", u);
		return TEMPLATE_ENTITY;
	}

	@PostMapping(value = "{id}", params = "save")
	public String saveUser(User user, BindingResult br, Model m) {
		userVldtr.validate(user, br);
		if(br.hasErrors()) return TEMPLATE_ENTITY;
		user = userSrvc.saveUser(user);
		// A plain model attribute is used because no redirect follows the save.
		m.addAttribute("alertSuccess", msg.get("user.action.result.updated"));
		return TEMPLATE_ENTITY;
	}

	@PostMapping(value = "{id}", params = "delete")
	public String deleteUser(User user, RedirectAttributes ra) {
		// The user comes from the submitted form fields and is not reloaded by the path id.
		userSrvc.deleteUser(user);
		ra.addFlashAttribute("alertSuccess", msg.get("user.action.result.deleted"));
		return "redirect:../user";
	}
}
