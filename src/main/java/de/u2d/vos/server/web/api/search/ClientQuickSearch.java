package de.u2d.vos.server.web.api.search;

import de.u2d.vos.server.business.quicksearch.QuickSearch;

/**
 * Quick search offered to the client; it is run by its id.
 */
public class ClientQuickSearch {

	private Integer id;
	private String name;
	private String description;

	public ClientQuickSearch(QuickSearch qs) {
		this.id = qs.getId();
		this.name = qs.getName();
		this.description = qs.getDescription();
	}

	public Integer getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getDescription() {
		return description;
	}
}
