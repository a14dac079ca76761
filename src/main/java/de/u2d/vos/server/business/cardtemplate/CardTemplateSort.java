/*
 * Orders templates by name with case-sensitive String.compareTo, treating a null name as the empty
 * string, so nameless templates sort first.
 */
package de.u2d.vos.server.business.cardtemplate;

import java.util.Comparator;
import java.util.Objects;

public class CardTemplateSort implements Comparator<CardTemplate> {

	@Override
	public int compare(CardTemplate o1, CardTemplate o2) {
		return Objects.toString(o1.getName(), "").compareTo(Objects.toString(o2.getName(), ""));
	}

}
