/*
 * Adds the current event's searches to the admin configuration overview: on each
 * LoadConfigurationComponentEvent it fetches them from SearchService and adds them to the event
 * under the SEARCH key.
 */
package de.u2d.vos.server.web.admin.search;

import de.u2d.vos.server.business.search.SearchService;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.admin.configuration.ConfigurationComponentKey;
import de.u2d.vos.server.web.admin.configuration.LoadConfigurationComponentEvent;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@VosModuleConditional(VosModule.SEARCH)
@Component
public class SearchAdminListener {

    @Autowired
    SearchService searchSrvc;

    @EventListener
    public void handleLoadConfigurationComponentEvent(LoadConfigurationComponentEvent event){
        // The event id comes from the event object, not from a session, so this runs the same for
        // whoever publishes the event.
        event.add(ConfigurationComponentKey.SEARCH, searchSrvc.getSearchesToEvent(event.getCurrentEventId()));
    }
}
