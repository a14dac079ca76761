/*
 * Keeps the quick-search part of an event configuration consistent. On load it adds the event's
 * quick searches under QUICKSEARCH. On save it first prunes the activations of quick searches that
 * are no longer present. It then gives each showAsModule quick search its own module activation. A
 * single remaining quick search also gets its own activation, and two or more are gathered under
 * the QUICKSEARCHES module.
 */
package de.u2d.vos.server.web.admin.quicksearch;

import de.u2d.vos.server.business.configuration.ConfigModule;
import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.configuration.ModuleActivationType;
import de.u2d.vos.server.business.quicksearch.QuickSearch;
import de.u2d.vos.server.business.quicksearch.QuickSearchService;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.admin.configuration.ConfigurationComponentKey;
import de.u2d.vos.server.web.admin.configuration.LoadConfigurationComponentEvent;
import de.u2d.vos.server.web.admin.configuration.SaveConfigurationEvent;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@Component
@VosModuleConditional(VosModule.SEARCH)
public class QuickSearchAdminListener {
	
	@Autowired
	QuickSearchService quickSearchSrvc;
	
	@EventListener
	public void handleLoadConfigurationComponentEvent(LoadConfigurationComponentEvent event) {
		event.add(ConfigurationComponentKey.QUICKSEARCH, 
				quickSearchSrvc.getQuickSearchesToEvent(event.getCurrentEventId()));
	}
	
	@EventListener
	public void handleSaveConfigurationEvent(SaveConfigurationEvent event) {
		// A QUICKSEARCH activation is removed when the list is empty or when none of its non-null
		// entries has the activation's id. For example, with activations for ids 3 and 5 and only
		// quick search 3 left, the activation for 5 is removed.
		Configuration config = event.getConfiguration();
		
		// remove quicksearches if not longer exists
		config.getModuleActivations()
				.removeIf(ma -> ModuleActivationType.QUICKSEARCH.equals(ma.getType())
						&& ( 
								config.getQuickSearches().isEmpty() 
								|| config.getQuickSearches().stream()
									.noneMatch(qs -> 
										qs != null && qs.getId().equals(ma.getQuickSearchId()))));
		
		// This is measured after pruning but before anything is added, so it reflects whether the
		// grouped module existed before this save.
		boolean hasQuickSearchesModule = config.getModuleActivations().stream()
				.anyMatch(ma -> ConfigModule.QUICKSEARCHES.equals(ma.getModule()));
		
		// single or multiple modules
		if(config.getQuickSearches() != null && !config.getQuickSearches().isEmpty()) {
			// all quicksearches to a module that have showAsModule = true
			config.getQuickSearches().stream()
					.filter(qs -> qs != null && qs.isShowAsModule())
					.forEach(qs -> config.addQuickSearchModule(qs));
			
			// all quicksearches that have showAsModule = false
			List<QuickSearch> notModule = config.getQuickSearches().stream()
					.filter(qs -> qs != null && !qs.isShowAsModule())
					.collect(Collectors.toList());

			// Exactly one non-module quick search gets its own activation instead of a group.
			if(notModule.size() == 1) {
				config.addQuickSearchModule(notModule.get(0)); 
			} else if(notModule.size() > 1 && !hasQuickSearchesModule) {
				config.addModule(ConfigModule.QUICKSEARCHES);
				config.getModuleActivations().removeIf(ma -> 
					ModuleActivationType.QUICKSEARCH.equals(ma.getType())
					&& notModule.stream().anyMatch(qs -> qs.getId().equals(ma.getQuickSearchId())));
			}

			// The group is dropped when at most one non-module quick search remains. For example,
			// if two of three are switched to showAsModule, one remains and the group goes.
			if(notModule.size() <= 1 && hasQuickSearchesModule) {
				config.getModuleActivations().removeIf(ma -> ConfigModule.QUICKSEARCHES.equals(ma.getModule()));
			}
		}
	}

}
