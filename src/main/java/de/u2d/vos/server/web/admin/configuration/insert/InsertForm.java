/*
 * Form bound on the insert page that holds one InsertEvent tree per source event. The no-arg
 * constructor gives binding an empty list, and the other constructor keeps the caller's list as
 * is.
 */
package de.u2d.vos.server.web.admin.configuration.insert;

import java.util.ArrayList;
import java.util.List;

public class InsertForm {

	private List<InsertEvent> events;
	
	
	public InsertForm() {
		super();
		
		this.events = new ArrayList<>();
	}


	public InsertForm(List<InsertEvent> insertEvents) {
		
		super();

		this.events = insertEvents;
	}


	/**
	 * @return the events
	 */
	public List<InsertEvent> getEvents() {
		return events;
	}

}
