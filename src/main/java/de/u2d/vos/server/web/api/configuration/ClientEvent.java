package de.u2d.vos.server.web.api.configuration;

import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.web.admin.CurrentEvent;

/**
 * JSON view of a configuration's event: id, Ventari id and name, copied as for the admin's
 * current event.
 */
public class ClientEvent extends CurrentEvent {

	public ClientEvent(Event event) {
		super(event);
	}
}
