/*
 * Impact is a persisted entity with a sequence-generated id. It owns an ordered list of
 * ImpactField rows, and each row ties this impact to one Field through a composite key. Rows are
 * added through addField, which applies the helper's permission rule, or through assumeFields,
 * which brings the list in line with a given field list. Equality and hashing use the id alone.
 */
package de.u2d.vos.server.business.impact;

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
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

@Entity
@SequenceGenerator(name="impact_generator", sequenceName = "impact_seq", allocationSize=1)
public class Impact implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator="impact_generator")
    private Integer id;

    /**
     * The owning side is the impact inside ImpactField's key. On load, the rows are ordered by
     * their sort column.
     */
    @OneToMany(mappedBy = "id.impact")
    @OrderBy("sort")
    private List<ImpactField> fields = new ArrayList<>();

    /**
     * This helper is not persisted. A field is permitted only when it is non-null, its ventari id
     * is neither -2 nor -3, and it is not of type UPLOAD.
     */
    @Transient
    private FieldListHelper<ImpactField> fieldsHelper = new FieldListHelper<ImpactField>() {
        @Override
        public boolean isFieldPermitted(Field f) {
            return f != null && f.getVentariId() != -2 && f.getVentariId() != -3 && !f.isType(FieldType.UPLOAD);
        }
    };

    public Impact() {}

    /**
     * The copy shares the id, so it equals the original, but it gets its own row objects.
     */
    public Impact(Impact impact) {
        this();

        this.id = impact.id;

        impact.fields.forEach(ipf -> {
            ImpactField ipfCopy = new ImpactField(ipf);
            // The key must be re-pointed because the ImpactField copy constructor keeps the source
            // impact in the new key.
            ipfCopy.getId().setImpact(this);
            this.fields.add(ipfCopy);
        });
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
        Impact other = (Impact) obj;
        return Objects.equals(id, other.id);
    }

    public boolean hasFields() {
        return fields != null && !fields.isEmpty();
    }

    public void addField(Field f) {
        // Fields that fail the rule are dropped silently, and duplicates are not checked here.
        if(fieldsHelper.isFieldPermitted(f))
            fields.add(new ImpactField(this, f));
    }

    /**
     * Null or empty input clears every row. Otherwise rows are matched by field id, and new ones
     * are appended before stale ones are removed. For example, rows A and B with input B and C
     * become B and C, with C added only if permitted.
     */
    public void assumeFields(List<Field> fields) {
        if(fields == null || fields.isEmpty()) {
            this.fields.clear();
            return;
        }

        // neue Felder hinzufügen
        fields.stream().filter(f -> !this.fields.stream().anyMatch(imf -> imf.getField().getId() == f.getId())).forEach(f -> {
            addField(f);
        });

        // nur passende Felder verwenden
        this.fields.removeIf(imf -> !fields.stream().anyMatch(f -> imf.getField().getId() == f.getId()));
    }

    public Set<Field> getUsedFields() {
        Set<Field> used = new HashSet<>();

        if(fields != null)
            fields.forEach(imf -> used.add(imf.getField()));

        return used;
    }

    //################## GETTER / SETTER #####################

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public List<ImpactField> getFields() {
        return fields;
    }

    public void setFields(List<ImpactField> fields) {
        this.fields = fields;
    }

    public FieldListHelper<ImpactField> getFieldsHelper() {
        // The helper's ids are refreshed from the current list on each call.
        fieldsHelper.setFieldIds(fields);
        return fieldsHelper;
    }
}
