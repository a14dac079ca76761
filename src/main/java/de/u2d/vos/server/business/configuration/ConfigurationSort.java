/*
 * Orders configurations by name using case-sensitive String comparison.
 */
package de.u2d.vos.server.business.configuration;

import java.util.Comparator;
import java.util.Objects;

public class ConfigurationSort implements Comparator<Configuration> {

	@Override
	public int compare(Configuration o1, Configuration o2) {
		// A null name counts as an empty string, so unnamed configurations sort first.
		return Objects.toString(o1.getName(), "").compareTo(Objects.toString(o2.getName(), ""));
	}
}
