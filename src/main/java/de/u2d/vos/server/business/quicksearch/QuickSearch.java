/*
 * Stores a named quick search for an event as a JPA entity, with QuickSearchField rows that each
 * pair this search with a field and a preset value. The copy constructor duplicates the field rows
 * and points each copy at the new search. assumeFields brings the rows in line with a given field
 * list. addField lets fieldsHelper reject null and upload fields. Equality and hash code depend
 * only on the id.
 */
package de.u2d.vos.server.business.quicksearch;

import de.u2d.vos.server.business.configuration.ConfigurationComponent;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldListHelper;
import de.u2d.vos.server.business.field.FieldType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * QuickSearch are entities containing a number of predefined field assignments.
 *
 */
@Entity
@SequenceGenerator(name = "quick_search_generator", sequenceName = "quick_search_seq", allocationSize = 1)
public class QuickSearch implements Serializable, ConfigurationComponent {

	private static final long serialVersionUID = 2L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "quick_search_generator")
	private Integer id;

	@NotNull
	@ManyToOne
	private Event event;

	@NotNull
	@Size(min = 1, max = 255)
	private String name;

	@Size(max = 255)
	private String description;

	private boolean showAsModule = false;

	private Integer originalId;

	/**
	 * The relation is owned by the quickSearch reference inside each row's embedded id.
	 */
	@OneToMany(mappedBy = "id.quickSearch")
	private List<QuickSearchField> fields = new ArrayList<>();

	// helper
	@Transient
	private FieldListHelper<QuickSearchField> fieldsHelper = new FieldListHelper<QuickSearchField>() {

		@Override
		public boolean isFieldPermitted(Field f) {
			return (f != null && !f.isType(FieldType.UPLOAD));
		}
	};

	public QuickSearch() {
	}

	/**
	 * The event is shared by reference, while each field row is copied into a new instance.
	 */
	public QuickSearch(QuickSearch quickSearch) {
		this();

		this.id = quickSearch.id;
		this.event = quickSearch.event;
		this.name = quickSearch.name;
		this.description = quickSearch.description;
		this.showAsModule = quickSearch.showAsModule;
		this.originalId = quickSearch.originalId;
		quickSearch.fields.forEach(qsf -> {
			QuickSearchField qsfCopy = new QuickSearchField(qsf);
			// The copied row must point at this copy. Otherwise it would still belong to the
			// source search, and its composite id would equal the original row's id.
			qsfCopy.getId().setQuickSearch(this);
			this.fields.add(qsfCopy);
		});
	}

	@Override
	public int hashCode() {
		// The hash uses only the id, so two unsaved searches, both with a null id, are equal.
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
		QuickSearch other = (QuickSearch) obj;
		return Objects.equals(id, other.id);
	}

	@Override
	public Set<Field> getUsedFields() {
		// Fields used in several rows appear once in the set.
		Set<Field> used = new HashSet<>();
		if (fields != null) {
			fields.forEach(f -> used.add(f.getField()));
		}
		return used;
	}

	public void addField(Field f) {
		if (fieldsHelper.isFieldPermitted(f)) {
			fields.add(new QuickSearchField(this, f));
		}
	}

	/**
	 * Rows are matched to fields by comparing their getId() values. For example, with rows for
	 * fields A and B and the list [B, C], a row for C is added if C is permitted, A's row is
	 * removed, and B's row keeps its value. A null or empty list removes all rows.
	 */
	public void assumeFields(List<Field> fields) {

		if (fields != null && !fields.isEmpty()) {

			// add new fields
			fields.stream().filter(f -> !this.fields.stream().anyMatch(qf -> qf.getField().getId() == f.getId()))
					.forEach(f -> addField(f));

			// remove non-existing fields
			this.fields.removeIf(qf -> !fields.stream().anyMatch(f -> qf.getField().getId() == f.getId()));

		} else {
			this.fields.clear();
		}
	}

	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public Event getEvent() {
		return event;
	}

	public void setEvent(Event event) {
		this.event = event;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isShowAsModule() {
		return showAsModule;
	}

	public void setShowAsModule(boolean showAsModule) {
		this.showAsModule = showAsModule;
	}

	public Integer getOriginalId() {
		return originalId;
	}

	public void setOriginalId(Integer originalId) {
		this.originalId = originalId;
	}

	/**
	 * This returns the live list, so changes made by callers affect this entity.
	 */
	public List<QuickSearchField> getFields() {
		return fields;
	}

	public void setFields(List<QuickSearchField> fields) {
		this.fields = fields;
	}

	public FieldListHelper<QuickSearchField> getFieldsHelper() {
		// The helper's ids are refreshed from the current rows on each call, so it reflects recent
		// addField or assumeFields changes.
		fieldsHelper.setFieldIds(fields);
		return fieldsHelper;
	}

}
