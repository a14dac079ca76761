/*
 * REST endpoints for a free participant search and for a configured quick search. Both reject page
 * sizes above Search.LIMIT_MAX and load the configuration. Both then turn the request into a map
 * from field token to filter value and hand it, with paging and a sort string, to
 * ParticipantApiService, which runs the search. Empty values are dropped from the filter in both
 * cases.
 */
package de.u2d.vos.server.web.api.search;

import com.google.common.base.Strings;

import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.configuration.ConfigurationService;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.quicksearch.QuickSearch;
import de.u2d.vos.server.business.quicksearch.QuickSearchField;
import de.u2d.vos.server.business.search.Search;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.api.AbstractApiController;
import de.u2d.vos.server.web.api.ApiController;
import de.u2d.vos.server.web.api.ApiMapping;
import de.u2d.vos.server.web.api.error.ApiException;
import de.u2d.vos.server.web.api.field.ClientField;
import de.u2d.vos.server.web.api.field.FieldList;
import de.u2d.vos.server.web.api.participant.ParticipantApiService;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * API for participant search.
 */
@VosModuleConditional(VosModule.SEARCH)
@ApiController
public class SearchApi extends AbstractApiController {
	
	private static final Logger LOG = LoggerFactory.getLogger(SearchApi.class);

	@Autowired
	ApplicationEventPublisher eventPblshr;
	
	@Autowired
	ConfigurationService configurationSrvc;
		
	@Autowired
	FieldService fieldSrvc;

	@Autowired
	ParticipantApiService participantApiSrvc;
	

	/**
	 * itemsPerPage must be present, so a request without it is answered 400. currentPage is passed
	 * to Page unchecked.
	 */
	@PostMapping(ApiMapping.PARTICIPANT_SEARCH)
	public ClientSearchResult searchParticipants(
			@RequestBody FieldList filter, 
			@RequestParam("config") Integer configId, 
			Locale locale, 
			UriComponentsBuilder uriBuilder,
			@RequestParam("itemsPerPage") Integer itemsPerPage, Integer currentPage, @RequestParam("col") String fieldToken, 
			@RequestParam("dir") String sortDirection					
	){
		// The size is checked before the configuration is loaded, so an oversized page fails with
		// the message key search.limit-exceeded first.
		if (itemsPerPage > Search.LIMIT_MAX) {
			throw new ApiException("search.limit-exceeded");
		}
		
		Configuration config = configurationSrvc.getConfiguration(configId);

		Page page = new Page(currentPage, itemsPerPage);
		
		// handle auto wildcard, enabled when no search is configured
		boolean autoWildcard = config.getSearch() != null ? config.getSearch().isWildcard() : true;
		
		// Fields with elements are matched exactly, while other values are wrapped in wildcards
		// when autoWildcard holds, e.g. "Mei" becomes "*Mei*". Two filter fields with the same
		// token keep the later value.
		Map<String, String> filterMap = new HashMap<>();
		if (filter != null) {
			for (ClientField f : filter) {				
				if (Strings.isNullOrEmpty(f.getValue()))
					continue;
				// Each client field id is resolved to a stored field, whose token becomes the
				// filter key.
				Field fieldDB = fieldSrvc.getFieldById(f.getId());
				String value = autoWildcard && !fieldDB.hasElements() ? "*" + f.getValue() + "*" : f.getValue();
				filterMap.put(fieldDB.getToken(), value);
			}
		} 
		
		// The sort string joins column token and direction with a space, e.g. col=lastName and
		// dir=asc give "lastName asc". Neither part is checked here.
		return participantApiSrvc.searchParticipants(config, filterMap, locale, uriBuilder, 
				page, fieldToken + " " + sortDirection);
	}
	
	
	@GetMapping(ApiMapping.PARTICIPANT_QUICKSEARCH + "/{id}")
	public ClientSearchResult quickSearch(
			@PathVariable("id") Integer quickSearchId, 
			@RequestParam("config") Integer configId, 
			Locale locale, 
			UriComponentsBuilder uriBuilder, 
			@RequestParam("itemsPerPage") Integer itemsPerPage, Integer currentPage, @RequestParam("col") String fieldToken, 
			@RequestParam("dir") String sortDirection					
	) {
		
		if (itemsPerPage > Search.LIMIT_MAX) {
			throw new ApiException("search.limit-exceeded");
		}
		
		Configuration config = configurationSrvc.getConfiguration(configId);
		
		Page page = new Page(currentPage, itemsPerPage);
				
		// retrieve search by id
		QuickSearch qs = null;
		// Quick searches are looked up by id only within the requested configuration, so an id
		// from another configuration is reported as quicksearch.not-found.
		for (QuickSearch qsInConfig : config.getQuickSearches()) {
			if (qsInConfig.getId().equals(quickSearchId)) {
				qs = qsInConfig;
				break;
			}
		}
		
		if (qs == null) {			
			throw new ApiException("quicksearch.not-found");
		}
		
		Map<String, String> filterMap = new HashMap<>();
		for (QuickSearchField qsf : qs.getFields()) {	
			if (Strings.isNullOrEmpty(qsf.getValue()))
				continue;		
			Field fieldDB = fieldSrvc.getFieldById(qsf.getId().getField().getId());
			// Stored quick search values go through the field's convertValue instead of the
			// wildcard wrapping used for free searches.
			String value = fieldDB.convertValue(qsf.getValue());
			filterMap.put(fieldDB.getToken(), value);
		}
				
		return participantApiSrvc.searchParticipants(config, filterMap, locale, uriBuilder, 
				page, fieldToken + " " + sortDirection);
	}
	

	
}
