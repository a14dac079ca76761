package de.u2d.vos.server.ventari.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of participants found, with the number of all results and of all pages.
 */
public class ParticipantSearch {

	// -------------------- Attributes --------------------

	private int resultCount;

	private int pageCount;

	private List<Participant> participants = new ArrayList<>();

	// -------------------- Getters & Setters --------------------

	public int getResultCount() {
		return resultCount;
	}

	public void setResultCount(int resultCount) {
		this.resultCount = resultCount;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public List<Participant> getParticipants() {
		return participants;
	}

	public void setParticipants(List<Participant> participants) {
		this.participants = participants;
	}
}
