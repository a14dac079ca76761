/*
 * Orders configuration parts by name in natural string order, treating a null name as empty so
 * that it sorts first.
 */
package de.u2d.vos.server.business.configuration;

import java.util.Comparator;
import java.util.Objects;

public class ConfigurationComponentSort implements Comparator<ConfigurationComponent> {

	@Override
	public int compare(ConfigurationComponent o1, ConfigurationComponent o2) {
		return Objects.toString(o1.getName(), "").compareTo(Objects.toString(o2.getName(), ""));
	}

}
