/*
 * Stores one preset value of a quick search for one field, as a JPA entity keyed by the pair of
 * search and field. equals and hashCode rest on that composite id. getCompleteValue maps a stored
 * subelement id to that subelement's name in a given language.
 */
package de.u2d.vos.server.business.quicksearch;

import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldAssignment;
import de.u2d.vos.server.business.field.Subelement;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * Field of a quick search with its predefined value.
 *
 */
@Entity
public class QuickSearchField implements Serializable, FieldAssignment {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private QuickSearchFieldId id;

	@NotNull
	@Size(max = 255)
	private String value;

	public QuickSearchField() {
		super();
	}

	/**
	 * Only the key is set here, and the value is assigned later through setValue.
	 */
	public QuickSearchField(QuickSearch quickSearch, Field field) {
		this.id = new QuickSearchFieldId();
		this.id.setQuickSearch(quickSearch);
		this.id.setField(field);
	}

	public QuickSearchField(QuickSearchField quickSearchField) {
		// own id instance, so changing the copy's id leaves the original untouched
		this.id = quickSearchField.id == null ? null
				: new QuickSearchFieldId(quickSearchField.id.getQuickSearch(), quickSearchField.id.getField());
		this.value = quickSearchField.value;
	}

	@Override
	public int hashCode() {
		return Objects.hash(id);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		QuickSearchField other = (QuickSearchField) obj;
		return Objects.equals(id, other.id);
	}

	@Override
	public Field getField() {
		// This needs an id to be set; a row built with the no-arg constructor has none.
		return id.getField();
	}

	/**
	 * If the field has subelements and the stored value is, for example, "12", the method returns
	 * the name in lang of the subelement whose Ventari id is 12. If no subelement matches, or the
	 * field has none, the raw value is returned.
	 */
	public String getCompleteValue(String lang) {
		if (!id.getField().getElements().isEmpty()) {
			for (Subelement e : id.getField().getElements()) {
				if (String.valueOf(e.getVentariId()).equals(value)) {
					return e.getName().get(lang);
				}
			}
		}
		return value;
	}

	public QuickSearchFieldId getId() {
		return id;
	}

	public void setId(QuickSearchFieldId id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
