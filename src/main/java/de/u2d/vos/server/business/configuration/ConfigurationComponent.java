/*
 * Common view of a configuration part: its event, name, id and the set of fields it uses.
 */
package de.u2d.vos.server.business.configuration;

import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.field.Field;

import java.util.Set;

public interface ConfigurationComponent {
	Event getEvent();

	String getName();

	Integer getId();

	Set<Field> getUsedFields();

}
