/*
 * Embeddable composite key of a quick search field row, made of two many-to-one references: the
 * quick search and the field. Two keys are equal when both references are equal. Because
 * QuickSearch hashes by its id, a key's hash follows the id of the search it points to.
 */
package de.u2d.vos.server.business.quicksearch;

import de.u2d.vos.server.business.field.Field;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

@Embeddable
public class QuickSearchFieldId implements Serializable {

	private static final long serialVersionUID = 2L;

	@ManyToOne
	private QuickSearch quickSearch;

	@ManyToOne
	private Field field;

	public QuickSearchFieldId() {
		super();
	}

	public QuickSearchFieldId(QuickSearch quickSearch, Field field) {
		super();
		this.quickSearch = quickSearch;
		this.field = field;
	}

	@Override
	public int hashCode() {
		return Objects.hash(quickSearch, field);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		QuickSearchFieldId other = (QuickSearchFieldId) obj;
		return Objects.equals(quickSearch, other.quickSearch) && Objects.equals(field, other.field);
	}

	public QuickSearch getQuickSearch() {
		return quickSearch;
	}

	/**
	 * Changing the search changes this key's hash, and so the hash of the owning row, which
	 * matters while the row is held in a hash-based collection.
	 */
	public void setQuickSearch(QuickSearch quickSearch) {
		this.quickSearch = quickSearch;
	}

	public Field getField() {
		return field;
	}

	public void setField(Field field) {
		this.field = field;
	}

}
