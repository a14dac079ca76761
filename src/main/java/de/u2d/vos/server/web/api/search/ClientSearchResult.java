/*
 * Response body for participant searches, holding the result rows, a count and the requested page.
 * The count is set separately and is independent of the number of rows added through addEntry.
 */
package de.u2d.vos.server.web.api.search;

import de.u2d.vos.server.web.api.DefaultApiResponse;

import java.util.ArrayList;
import java.util.List;

public class ClientSearchResult extends DefaultApiResponse {

	private int count;
	
	private List<SearchResultEntry> participants = new ArrayList<>();
	
	private Page page;
	
	public void addEntry(SearchResultEntry entry) {
		participants.add(entry);
	}
	

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public List<SearchResultEntry> getParticipants() {
		return participants;
	}

	public void setParticipants(List<SearchResultEntry> participants) {
		this.participants = participants;
	}

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}
	
	
	
}
