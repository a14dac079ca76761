/*
 * Persists one field's membership in a search. Each row is keyed by an embedded id holding the
 * search and the field, and also carries an upload type and a sort position. Search maps its field
 * list through the search part of this id and orders the list by sort. Equality and hashing follow
 * the id, so two rows with equal ids compare equal.
 */
package de.u2d.vos.server.business.search;

import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldAssignment;
import de.u2d.vos.server.business.field.UploadFieldType;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

@Entity
public class SearchField implements Serializable, FieldAssignment {
    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private SearchFieldId id;

    @Enumerated(EnumType.STRING)
    private UploadFieldType uploadType;

    private int sort;

    public SearchField() {
        id = new SearchFieldId();
        // With @OrderBy("sort") on Search.fields, a row left at Integer.MAX_VALUE is listed after
        // every row given a smaller sort value.
        sort = Integer.MAX_VALUE;
    }

    public SearchField(Search search, Field field) {
        this();
        id.setSearch(search);
        id.setField(field);
    }

    /**
     * The copy gets its own id object with the source's search and field, so changing search or
     * field through getId() leaves the source untouched; cloneToEvent gives the copy a fresh id.
     */
    public SearchField(SearchField searchField) {
        // Unlike the other constructors this one does not call this(), so a source whose id is
        // null yields a copy with a null id.
        id = searchField.id == null ? null : new SearchFieldId(searchField.id.getSearch(), searchField.id.getField());
        uploadType = searchField.uploadType;
        sort = searchField.sort;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.id);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj != null && this.getClass() == obj.getClass()) {
            SearchField other = (SearchField) obj;
            return Objects.equals(this.id, other.id);
        } else {
            return false;
        }
    }

    /**
     * Reads the field through the embedded id, so the row's id must be set.
     */
    @Override
    public Field getField() {
        return id.getField();
    }

    public SearchFieldId getId() {
        return id;
    }

    public void setId(SearchFieldId id) {
        this.id = id;
    }

    public UploadFieldType getUploadType() {
        return uploadType;
    }

    public void setUploadType(UploadFieldType uploadType) {
        this.uploadType = uploadType;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
