/*
 * Models a persisted creation that belongs to an event, optionally references a BCR configuration
 * and holds an ordered list of CreationField assignments linking it to fields. The copy
 * constructor duplicates those assignments and points each copy at the new instance, while
 * addField and assumeFields edit the list only in memory; CreationService stores the assignments
 * one by one, since the relation is mapped by the assignment side. getUsedFields merges the
 * assigned fields with those of the BCR configuration.
 */
package de.u2d.vos.server.business.creation;

import de.u2d.vos.server.business.bcr.BCRConfig;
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
@SequenceGenerator(name = "creation_generator", sequenceName = "creation_seq", allocationSize = 1)
public class Creation implements Serializable, ConfigurationComponent {

    private static final long serialVersionUID = 2L;

    // Konstruktoren *****************************************************************************

    public Creation() {
    }

    /**
     * Kopier-Konstruktor, kopiert auch die CreationFields
     *
     * @param creation Original-Objekt
     */
    public Creation(Creation creation) {
        // The id is copied too, so the copy equals the original until a caller clears it, as
        // CreationService does before saving.
        this();
        this.id = creation.id;
        this.event = creation.event;
        this.name = creation.name;
        this.bcrConfig = creation.bcrConfig;
        this.originalId = creation.originalId;
        creation.fields.forEach(cf -> {
            CreationField cfCopy = new CreationField(cf);
            // CreationField's copy constructor gives the copy its own id object, so pointing it at
            // this instance leaves the original's assignment untouched.
            cfCopy.getId().setCreation(this);
            this.fields.add(cfCopy);
        });
    }


    // ID ****************************************************************************************

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "creation_generator")
    private Integer id;

    @Override
    public int hashCode() {
        // Hash and equality use only the database id, so two unsaved instances with a null id
        // compare equal.
        return Objects.hash(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        Creation other = (Creation) obj;
        return Objects.equals(id, other.id);
    }

    @Override
    public Set<Field> getUsedFields() {
        // A set removes duplicates, so a field assigned directly and also used by the BCR
        // configuration appears once.
        Set<Field> used = new HashSet<>();
        if (fields != null)
            fields.forEach(f -> used.add(f.getField()));
        if (bcrConfig != null)
            used.addAll(bcrConfig.getUsedFields());
        return used;
    }

    // Storage-relevante Attribute ***************************************************************

    @NotNull
    @ManyToOne
    private Event event;

    @Size(min = 1, max = 100)
    private String name;

    @ManyToOne
    private BCRConfig bcrConfig;

    private Integer originalId;

    @OneToMany(mappedBy = "id.creation")
    @OrderBy("sort")
    private List<CreationField> fields = new ArrayList<>();


    //  Getter/Setter ****************************************************************************


    public void setId(Integer id) {
        this.id = id;
    }

    @Override
    public Integer getId() {
        return id;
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

    public BCRConfig getBcrConfig() {
        return bcrConfig;
    }

    public void setBcrConfig(BCRConfig bcrConfig) {
        this.bcrConfig = bcrConfig;
    }

    public Integer getOriginalId() {
        return originalId;
    }

    public void setOriginalId(Integer originalId) {
        this.originalId = originalId;
    }

    public List<CreationField> getFields() {
        return fields;
    }

    public void setFields(List<CreationField> fields) {
        this.fields = fields;
    }


    // Operationen

    public void addField(Field f) {
        // The helper held here permits every field, so each call appends a new assignment even if
        // the field is already listed; required is taken from the field.
        if (fieldsHelper.isFieldPermitted(f))
            fields.add(new CreationField(this, f));
    }

    public void assumeFields(List<Field> fields) {
        if (fields == null || fields.isEmpty()) {
            this.fields.clear();
            return;
        }
        // A null or empty list removes every assignment. Otherwise new fields are added first,
        // then assignments whose field is no longer given are dropped, comparing field ids; kept
        // entries retain their settings. Example: assigned ids 1 and 2, given ids 2 and 3, leaves
        // 2 and a new 3.
        fields.stream().filter(f -> !this.fields.stream().anyMatch(cf -> cf.getField().getId() == f.getId()))
                .forEach(f -> addField(f));
        this.fields.removeIf(cf -> !fields.stream().anyMatch(f -> cf.getField().getId() == f.getId()));
    }



    // Additional ********************************************************************************

    @Transient
    private FieldListHelper<CreationField> fieldsHelper = new FieldListHelper<CreationField>() {
        @Override
        public boolean isFieldPermitted(Field f) {
            return true;
        }
    };

    public FieldListHelper<CreationField> getFieldsHelper() {
        // Refreshes the helper's field ids from the current list on every call, so later list
        // changes are seen.
        fieldsHelper.setFieldIds(fields);
        return fieldsHelper;
    }

}
