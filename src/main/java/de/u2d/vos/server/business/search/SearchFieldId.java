package de.u2d.vos.server.business.search;

import de.u2d.vos.server.business.field.Field;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

/**
 * Composite key of SearchField, so each search/field pair can exist only once.
 */
@Embeddable
public class SearchFieldId implements Serializable {
    private static final long serialVersionUID = 1L;

    @ManyToOne
    private Search search;

    @ManyToOne
    private Field field;

    public SearchFieldId() {
    }

    public SearchFieldId(Search search, Field field) {
        this.search = search;
        this.field = field;
    }

    @Override
    public int hashCode() {
        // Search compares by id, so this key's hash changes when its search is first saved.
        return Objects.hash(search, field);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        SearchFieldId other = (SearchFieldId) obj;
        return Objects.equals(search, other.search) && Objects.equals(field, other.field);
    }

    public Search getSearch() {
        return search;
    }

    public void setSearch(Search search) {
        this.search = search;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }
}
