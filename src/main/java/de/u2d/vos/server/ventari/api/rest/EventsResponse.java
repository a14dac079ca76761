/*
 * Typed envelope for the events answer: Response's data is an EventsResponseData, and each Event
 * in its list carries only a name.
 */
package de.u2d.vos.server.ventari.api.rest;

import java.util.List;

public class EventsResponse extends Response<EventsResponse.EventsResponseData> {

	static class EventsResponseData {

		/**
		 * Stays null when the answer has no events property.
		 */
		private List<Event> events;

		public List<Event> getEvents() {
			return events;
		}

		public void setEvents(List<Event> events) {
			this.events = events;
		}

	}

	public static class Event {

		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}

}
