/*
 * JPA entity for one option of a field, with a sequence-numbered local id, the option's Ventari
 * number, a translated label and its position. Field lists its options through the field reference
 * here, sorted by sort, and cascades saving and deleting to them.
 */
package de.u2d.vos.server.business.field;

import de.u2d.vos.server.business.Translation;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;

/**
 * Option of a field (e.g. of a SELECT) as read from Ventari. A participant value holds the
 * option's ventariId as text.
 */
@Entity
@SequenceGenerator(name = "subelement_generator", sequenceName = "subelement_seq", allocationSize = 1)
public class Subelement implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "subelement_generator")
    private long id;

    /**
     * Owning side of Field.elements: only this reference decides which field the option is stored
     * under.
     */
    @ManyToOne
    private Field field;

    private int ventariId;

    @Embedded
    private Translation name = new Translation();

    private int sort;

    public Subelement() {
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
        Subelement other = (Subelement) obj;
        // With the primitive id defaulting to 0, unsaved options all compare equal, which matters
        // in hash-based collections before saving.
        return id == other.id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

    public int getVentariId() {
        return ventariId;
    }

    public void setVentariId(int ventariId) {
        this.ventariId = ventariId;
    }

    public Translation getName() {
        return name;
    }

    public void setName(Translation name) {
        this.name = name;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
