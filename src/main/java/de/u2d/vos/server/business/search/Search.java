/*
 * Persists a saved search that belongs to one event. It holds a name, a wildcard flag, a load
 * mode, a result limit, copy provenance and an ordered list of SearchField rows. The field list is
 * changed through addField and assumeFields, and both filter through the permission rule of the
 * helper set up in the constructor; getUsedFields and getFieldsHelper read the current list. The
 * copy constructor builds a detached duplicate whose rows point back at the new instance, and
 * SearchService then saves that duplicate as a new entity.
 */
package de.u2d.vos.server.business.search;

import de.u2d.vos.server.business.configuration.ConfigurationComponent;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldListHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@SequenceGenerator(name="search_generator", sequenceName="search_seq", allocationSize=1)
public class Search implements Serializable, ConfigurationComponent {
    private static final long serialVersionUID = 2L;

    /**
     * Starting value of limitedTo for each search built through the no-arg constructor.
     */
    public static final int LIMIT_DEFAULT = 100;
    public static final int LIMIT_MAX = 1000;

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "search_generator")
    private Integer id;

    @NotNull
    @ManyToOne
    private Event event;

    @Size(min = 1, max = 100)
    private String name;

    private boolean wildcard = true;

    @NotNull
    @Enumerated(EnumType.STRING)
    private LoadMode loadMode = LoadMode.READ;

    /**
     * Starts at LIMIT_DEFAULT (100) in the no-arg constructor; setLimitedTo stores any int it is
     * given.
     */
    private int limitedTo;

    private boolean copy;

    /**
     * Set by SearchService.cloneToEvent to the id of the search this one was cloned from.
     */
    private Integer originalId;

    /**
     * The relation is owned by the search inside SearchField's embedded id, so saving a Search
     * does not write these rows. SearchService saves them one by one through SearchFieldRepo.
     * Loaded rows come back ordered by their sort value.
     */
    @OneToMany(mappedBy = "id.search")
    @OrderBy("sort")
    private List<SearchField> fields = new ArrayList<>();

    /**
     * Not persisted, so it is rebuilt by the no-arg constructor, which JPA and the copy
     * constructor both run.
     */
    @Transient
    private FieldListHelper<SearchField> fieldsHelper;

    public Search() {
        limitedTo = LIMIT_DEFAULT;
        copy = false;
        fieldsHelper = new FieldListHelper<SearchField>() {
            @Override
            public boolean isFieldPermitted(Field field) {
                // Accepts non-null fields whose ventari id is -1 or higher; for example, a field
                // at -2 is rejected, and addField then ignores it.
                return field != null && (field.getVentariId() >= -1);
            }
        };
    }

    public Search(Search search) {
        this();
        // The id is copied as well; copySearch and cloneToEvent null it afterwards so the
        // duplicate is inserted as a new row.
        this.id = search.id;
        this.event = search.event;
        this.name = search.name;
        this.loadMode = search.loadMode;
        this.wildcard = search.wildcard;
        this.limitedTo = search.limitedTo;
        this.copy = search.copy;
        this.originalId = search.originalId;
        // Each row is copied and repointed at this instance, so the source's list and its rows
        // stay unchanged.
        search.fields.forEach(sf -> {
            SearchField sfCopy = new SearchField(sf);
            sfCopy.getId().setSearch(this);
            this.fields.add(sfCopy);
        });
    }

    /**
     * Hash and equality rest on id alone, and equals also requires the exact same runtime class.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.id);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && this.getClass() == obj.getClass()) {
            Search other = (Search) obj;
            return Objects.equals(this.id, other.id);
        } else {
            return false;
        }
    }

    /**
     * Gathers the Field of each row into a set, so two rows for an equal Field collapse into one
     * entry; a null list yields an empty set.
     */
    public Set<Field> getUsedFields() {
        Set<Field> used = new HashSet<>();
        if (fields != null) {
            fields.forEach(f -> used.add(f.getField()));
        }
        return used;
    }

    public void addField(Field field) {
        // A field the helper rejects is dropped without notice; an accepted one gets a new row
        // with sort Integer.MAX_VALUE.
        if (fieldsHelper.isFieldPermitted(field)) {
            fields.add(new SearchField(this, field));
        }
    }

    /**
     * Makes the rows match the given list, comparing fields by getId(). Null or empty input
     * removes every row. Otherwise it adds rows for listed fields not yet present, then drops rows
     * whose field is not listed. Example: rows for ids 1 and 2 with input ids 2 and 3 leave rows
     * for 2 and 3, provided field 3 is permitted.
     */
    public void assumeFields(List<Field> fields) {
        if (fields == null || fields.isEmpty()) {
            this.fields.clear();
        } else {
            fields.stream()
                  .filter(f -> !this.fields.stream().anyMatch(sf -> sf.getField().getId() == f.getId()))
                  .forEach(f -> this.addField(f));
            // Runs after the additions, and rows just added are for listed fields, so they survive
            // this filter.
            this.fields.removeIf(sf -> !fields.stream().anyMatch(f -> sf.getField().getId() == f.getId()));
        }
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isWildcard() {
        return wildcard;
    }

    public void setWildcard(boolean wildcard) {
        this.wildcard = wildcard;
    }

    public LoadMode getLoadMode() {
        return loadMode;
    }

    public void setLoadMode(LoadMode loadMode) {
        this.loadMode = loadMode;
    }

    public int getLimitedTo() {
        return limitedTo;
    }

    public void setLimitedTo(int limitedTo) {
        this.limitedTo = limitedTo;
    }

    public boolean isCopy() {
        return copy;
    }

    public void setCopy(boolean copy) {
        this.copy = copy;
    }

    public Integer getOriginalId() {
        return originalId;
    }

    public void setOriginalId(Integer originalId) {
        this.originalId = originalId;
    }

    public List<SearchField> getFields() {
        return fields;
    }

    public void setFields(List<SearchField> fields) {
        this.fields = fields;
    }

    /**
     * Refreshes the helper from the current rows on every call, so it reflects changes made since
     * the previous call.
     */
    public FieldListHelper<SearchField> getFieldsHelper() {
        fieldsHelper.setFieldIds(fields);
        return fieldsHelper;
    }
}
