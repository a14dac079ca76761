/*
 * Orders equipment by name using String.compareTo. A null name counts as empty, so it sorts first.
 */
package de.u2d.vos.server.business.equipment;

import java.util.Comparator;
import java.util.Objects;

public class EquipmentSort implements Comparator<Equipment> {

	@Override
	public int compare(Equipment o1, Equipment o2) {
		return Objects.toString(o1.getName(), "").compareTo(Objects.toString(o2.getName(), ""));
	}

}
