/*
 * A summary of an event (id, ventariId, name) copied from an Event. CurrentEventAdvice looks for
 * it under the session attribute "currentEvent".
 */
package de.u2d.vos.server.web.admin;

import de.u2d.vos.server.business.event.Event;

public class CurrentEvent {

	// -------------------- Attributes --------------------

	private int id;
	private int ventariId;
	private String name;

	// -------------------- Constructors --------------------

	public CurrentEvent() {

	}

	/**
	 * The values are copied once here, so later changes to the Event do not show up in this
	 * object.
	 */
	public CurrentEvent(Event event) {
		this.id = event.getId();
		this.ventariId = event.getVentariId();
		this.name = event.getName();
	}

	// -------------------- Getters & Setters --------------------

	public String label() {
		// With ventariId 42 and name "Expo" this returns "42: Expo".
		return ventariId + ": " + name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getVentariId() {
		return ventariId;
	}

	public void setVentariId(int ventariId) {
		this.ventariId = ventariId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
