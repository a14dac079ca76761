/*
 * Adds search settings to the client configuration and rewrites download fields in search result
 * rows. For each client configuration with a search or quick searches it builds a SearchConfig.
 * Every search field becomes a ClientField that other listeners may change through a
 * BuildClientField event. For search entries it replaces the values of download-type upload fields
 * with download URLs.
 */
package de.u2d.vos.server.web.api.search;

import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.field.FieldType;
import de.u2d.vos.server.business.field.UploadFieldType;
import de.u2d.vos.server.business.search.SearchField;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.api.configuration.BuildConfigDataEvent;
import de.u2d.vos.server.web.api.configuration.ClientConfig;
import de.u2d.vos.server.web.api.download.DownloadTokenProvider;
import de.u2d.vos.server.web.api.field.BuildClientField;
import de.u2d.vos.server.web.api.field.ClientField;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@VosModuleConditional(VosModule.SEARCH)
@Component
public class SearchApiListener {
	
	@Autowired
	ApplicationEventPublisher eventPblshr;
	
	@Autowired
	DownloadTokenProvider downloadTokenPrvdr;
	
	
	@EventListener
	public void handleBuildConfigDataEvent(BuildConfigDataEvent event) {
		
		for (ClientConfig clientConfig : event.getConfigData().getConfigurations()) {
			Configuration c = event.getConfiguration(clientConfig.getId());
							
			// Configurations with neither a search nor quick searches get no search settings, so
			// their search stays unset.
			if (c.getSearch() == null && (c.getQuickSearches() == null || c.getQuickSearches().isEmpty())) {
				continue;
			}		
			
			SearchConfig searchConfig = new SearchConfig();
			if (c.getSearch() != null) {
				searchConfig.setLoadMode(c.getSearch().getLoadMode().getClientVal());
				searchConfig.setCopyParticipant(c.getSearch().isCopy());
				
				// add search fields
				for (SearchField sf : c.getSearch().getFields()) {
					ClientField cf = new ClientField(sf, event.getLanguage());
					// tweak clientfield depending on module configuration
					BuildClientField buildEvent = new BuildClientField(this, cf, c);
					// The field is read back from the event after publishing, so changes made by
					// listeners that run inside publishEvent end up in the list.
					eventPblshr.publishEvent(buildEvent);
					searchConfig.getFields().add(buildEvent.getClientField());			
				}
			}
			
			if (c.getQuickSearches() != null) {
				c.getQuickSearches().forEach(qs -> searchConfig.getQuickSearches().add(new ClientQuickSearch(qs)));
			}						
			clientConfig.setSearch(searchConfig);			
		}
	}
	
	
	@EventListener
	public void handleBuildParticipantSearchEntryEvent(BuildParticipantSearchEntryEvent event) {
		
		// Without a search there are no download fields to rewrite.
		// BuildParticipantSearchEntryEvent keeps the raw value of DOWNLOAD fields and fetches only
		// CONTENT ones. Here each non-null DOWNLOAD value is replaced by a URL built from the base
		// URL, vti, event id, participant id and the field's Ventari id.
		if (event.getConfig().getSearch() == null) {
			return;
		}
		
		// we need to check for upload download type and set value to download url
		event.getConfig().getSearch().getFields().stream()
			.filter(sf -> sf.getField().isType(FieldType.UPLOAD) && UploadFieldType.DOWNLOAD.equals(sf.getUploadType()))
			.forEach(sf -> event.getEntry().getValues().stream()
					.filter(f -> sf.getField().getId() == f.getId() && f.getValue() != null)
					.forEach(f -> 
						f.setValue(downloadTokenPrvdr.createFieldDownloadUrl(event.getBaseUrl(), event.getVti(), event.getConfig().getEvent().getId(), 
								event.getEntry().getId(), sf.getField().getVentariId()))
					)
			);
		
	}
	
}
