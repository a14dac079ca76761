/*
 * Orders events by system name, with a null name counting as empty, then by ascending Ventari id.
 */
package de.u2d.vos.server.business.event;

import java.util.Comparator;
import java.util.Objects;

public class EventSort implements Comparator<Event> {

	@Override
	public int compare(Event o1, Event o2) {
		int compare = Objects.toString(o1.getSystem().getName(), "").compareTo(Objects.toString(o2.getSystem().getName(), ""));
		if (compare != 0)
			return compare;
		return o1.getVentariId() - o2.getVentariId();
	}

}
