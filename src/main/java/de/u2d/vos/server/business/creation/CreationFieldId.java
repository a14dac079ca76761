/*
 * Composite key of a creation-field assignment, built from references to the creation and the
 * field. Equality and hash delegate to those entities, so creations are compared by database id
 * and keys of unsaved creations compare on the field alone.
 */
package de.u2d.vos.server.business.creation;

import de.u2d.vos.server.business.field.Field;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

@Embeddable
public class CreationFieldId implements Serializable {

    private static final long serialVersionUID = 2L;

    public CreationFieldId() {
    }

    public CreationFieldId(Creation creation, Field field) {
        super();
        this.creation = creation;
        this.field = field;
    }

    @Override
    public int hashCode() {
        return Objects.hash(creation, field);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        CreationFieldId other = (CreationFieldId) obj;
        return Objects.equals(creation, other.creation) && Objects.equals(field, other.field);
    }

    /**
     * Both parts are many-to-one joins, so the key columns are the foreign keys to creation and
     * field.
     */
    @ManyToOne
    private Creation creation;
    @ManyToOne
    private Field field;


    public Creation getCreation() {
        return creation;
    }

    public void setCreation(Creation creation) {
        this.creation = creation;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

}
