/*
 * Plain data holder for an event's configuration, with no logic beyond getters and setters.
 */
package de.u2d.vos.server.ventari.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * Configuration of an event: its name, field groups and participant status options.
 */
public class EventConfig {

	// -------------------- Attributes --------------------

	private String name;

	/**
	 * Both lists start empty rather than null, so the lists of a new instance can be iterated
	 * straight away; a setter replaces the list and may set null.
	 */
	private List<Group> groups = new ArrayList<>();

	private List<ParticipantStatus> status = new ArrayList<>();

	// -------------------- Getters & Setters --------------------

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Group> getGroups() {
		return groups;
	}

	public void setGroups(List<Group> groups) {
		this.groups = groups;
	}

	public List<ParticipantStatus> getStatus() {
		return status;
	}

	public void setStatus(List<ParticipantStatus> status) {
		this.status = status;
	}
}
