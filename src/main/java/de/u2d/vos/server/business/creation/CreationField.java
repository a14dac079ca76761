/*
 * Persists one assignment of a field to a creation with its per-creation settings: required,
 * focus, counter, upload type and sort position. Its identity is the composite CreationFieldId of
 * creation and field, so two assignments are equal exactly when they join the same pair, which
 * CreationService relies on when finding removed assignments.
 */
package de.u2d.vos.server.business.creation;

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
public class CreationField implements Serializable, FieldAssignment {

    private static final long serialVersionUID = 1L;

    public CreationField() {
        super();
        id = new CreationFieldId();
        this.required = false;
        this.focus = false;
        this.counter = false;
        // The largest int as default places assignments without an explicit position after all
        // others in the creation's sort ordering.
        this.sort = Integer.MAX_VALUE;
    }

    public CreationField(Creation creation, Field field) {
        this();
        this.id.setCreation(creation);
        this.id.setField(field);
        // Starts from the field's own required flag; focus and counter stay false and sort stays
        // at the maximum set by the default constructor.
        this.required = field.isRequired();
    }

    /**
     * Kopier-Konstruktor
     *
     * @param creationField Original-Objekt
     */
    public CreationField(CreationField creationField) {
        // own id instance, so changes to the copy's id leave the original untouched
        this.id = creationField.id == null ? null
                : new CreationFieldId(creationField.id.getCreation(), creationField.id.getField());
        // Settings are copied as values, while creation and field remain shared references with
        // the original.
        this.required = creationField.required;
        this.focus = creationField.focus;
        this.counter = creationField.counter;
        this.uploadType = creationField.uploadType;
        this.sort = creationField.sort;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        CreationField other = (CreationField) obj;
        return Objects.equals(id, other.id);
    }

    /**
     * The key also carries the links to creation and field; getField reads the field from it.
     */
    @EmbeddedId
    private CreationFieldId id;

    private boolean required;
    private boolean focus;
    private boolean counter;
    /**
     * Stored by constant name rather than ordinal, so reordering the enum constants keeps stored
     * values valid.
     */
    @Enumerated(EnumType.STRING)
    private UploadFieldType uploadType;

    private int sort;


    @Override
    public Field getField() {
        return id.getField();
    }

    public CreationFieldId getId() {
        return id;
    }

    public void setId(CreationFieldId id) {
        this.id = id;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isFocus() {
        return focus;
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
    }

    public boolean isCounter() {
        return counter;
    }

    public void setCounter(boolean counter) {
        this.counter = counter;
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
