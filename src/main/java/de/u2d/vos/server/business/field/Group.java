/*
 * JPA entity for a field group of an event, kept in table field_group with a sequence-numbered id.
 * It ties the group's Ventari number and translated name to its Event and exposes the group's
 * fields, loaded through Field.group and sorted by Field.sort.
 */
package de.u2d.vos.server.business.field;

import de.u2d.vos.server.business.Translation;
import de.u2d.vos.server.business.event.Event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

/**
 * Field group of an event as read from Ventari (VentariService). The group with ventariId -1 holds
 * the special fields status, participant id and barcode.
 */
@Entity
// GROUP is a reserved word in SQL
@Table(name = "field_group")
@SequenceGenerator(name = "group_generator", sequenceName = "group_seq", allocationSize = 1)
public class Group implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "group_generator")
    private long id;

    @ManyToOne
    private Event event;

    /**
     * Number of the group on the Ventari system, independent of the local id.
     */
    private int ventariId;

    @Embedded
    private Translation name;

    private int sort;

    /**
     * Owned by Field.group; fields are saved and deleted through FieldRepo and FieldService.
     */
    @OneToMany(mappedBy = "group")
    @OrderBy("sort")
    private List<Field> fields = new ArrayList<>();

    public Group() {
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
        Group other = (Group) obj;
        return id == other.id;
    }

    /**
     * Only appends to the in-memory list; the mapping has no cascade and the field side owns the
     * link, so the field's group must be set and the field saved on its own, or it is gone on the
     * next load.
     */
    public void addField(Field field) {
        fields.add(field);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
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

    /**
     * Returns the live list, so changes made by the caller alter this entity's in-memory state
     * directly.
     */
    public List<Field> getFields() {
        return fields;
    }

    public void setFields(List<Field> fields) {
        this.fields = fields;
    }
}
