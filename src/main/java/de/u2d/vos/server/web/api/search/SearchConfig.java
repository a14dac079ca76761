/*
 * Search settings sent to the client for one configuration, filled by SearchApiListener. When a
 * configuration has only quick searches, loadMode stays null, copyParticipant stays false and
 * fields stays empty.
 */
package de.u2d.vos.server.web.api.search;

import de.u2d.vos.server.web.api.field.FieldList;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for search relevant configuration settings that will be sent
 * to the client.
 */
public class SearchConfig {
	
	/**
	 * The field list is created up front so that the listener can add to it through getFields
	 * without calling a setter.
	 */
	private FieldList fields = new FieldList();
	
	private String loadMode;
	
	private boolean copyParticipant = false;
		
	private List<ClientQuickSearch> quickSearches = new ArrayList<>();

	public FieldList getFields() {
		return fields;
	}

	public void setFields(FieldList fields) {
		this.fields = fields;
	}

	public String getLoadMode() {
		return loadMode;
	}

	public void setLoadMode(String loadMode) {
		this.loadMode = loadMode;
	}
	
	public boolean isCopyParticipant() {
		return copyParticipant;
	}

	public void setCopyParticipant(boolean copyParticipant) {
		this.copyParticipant = copyParticipant;
	}
	
	public List<ClientQuickSearch> getQuickSearches() {
		return quickSearches;
	}

	public void setQuickSearches(List<ClientQuickSearch> quickSearches) {
		this.quickSearches = quickSearches;
	}

	
}
