/*
 * ImpactField holds one field's setting within an impact and is keyed by an ImpactFieldId that
 * pairs the impact and the field. Each row carries a value type, a raw value string, two optional
 * source fields for time tracking and a sort position. getCompleteValue turns a stored subelement
 * id into its localized name. getAvailableValueTypes lists the value types that suit the field's
 * type. Equality and hashing follow the key.
 */
package de.u2d.vos.server.business.impact;

import de.u2d.vos.server.business.ValueType;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldAssignment;
import de.u2d.vos.server.business.field.FieldType;
import de.u2d.vos.server.business.field.Subelement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

@Entity
public class ImpactField implements Serializable, FieldAssignment {
    private static final long serialVersionUID = 1L;

    @EmbeddedId
    private ImpactFieldId id;

    @NotNull
    @Enumerated(EnumType.STRING)
    private ValueType valueType;

    private String value;

    @ManyToOne
    private Field timeTrack1;

    @ManyToOne
    private Field timeTrack2;

    /**
     * The default is Integer.MAX_VALUE, so rows never given a position sort after those that were.
     */
    private int sort;

    /**
     * The key object is created up front so that the two-argument constructor and callers can set
     * its parts directly. New rows default to VALUE.
     */
    public ImpactField() {
        this.id = new ImpactFieldId();
        this.valueType = ValueType.VALUE;
        this.sort = Integer.MAX_VALUE;
    }

    public ImpactField(Impact impact, Field field) {
        this();
        this.id.setImpact(impact);
        this.id.setField(field);
    }

    /**
     * Copies reference fields as they are and the key into an own key object. Callers then
     * re-point or replace the key.
     */
    public ImpactField(ImpactField impactField) {
        // A null key stays null, because this constructor does not call the default one.
        this.id = impactField.id == null ? null : new ImpactFieldId(impactField.id.getImpact(), impactField.id.getField());
        this.value = impactField.value;
        this.valueType = impactField.valueType;
        this.timeTrack1 = impactField.timeTrack1;
        this.timeTrack2 = impactField.timeTrack2;
        this.sort = impactField.sort;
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
        ImpactField other = (ImpactField) obj;
        return Objects.equals(id, other.id);
    }

    /**
     * This throws NullPointerException when the key is null.
     */
    @Override
    public Field getField() {
        return id.getField();
    }

    /**
     * For a field with subelements, the value is matched against each subelement's ventari id as
     * text. For example, value "12" and a subelement with ventari id 12 yield that subelement's
     * name in lang. With no match, or with no subelements, the raw value is returned.
     */
    public String getCompleteValue(String lang) {
        if(this.id.getField().getElements().size() > 0) {
            for(Subelement e : this.id.getField().getElements())
                if(String.valueOf(e.getVentariId()).equals(value))
                    return e.getName().get(lang);
        }

        return value;
    }

    /**
     * VALUE is always offered first. A CHECKBOX field, for example, yields VALUE and TOGGLE, while
     * types outside the three branches get VALUE alone.
     */
    public List<ValueType> getAvailableValueTypes() {
        List<ValueType> valueTypes = new ArrayList<>();
        Field f = this.id.getField();

        valueTypes.add(ValueType.VALUE);

        if(f.isType(FieldType.TEXT, FieldType.TEXTAREA)) {
            valueTypes.add(ValueType.TIME);
            valueTypes.add(ValueType.USER);
            valueTypes.add(ValueType.TIMETRACKING);
        } else if(f.isType(FieldType.CHECKBOX, FieldType.RADIO)) {
            valueTypes.add(ValueType.TOGGLE);
        } else if(f.isType(FieldType.DATE, FieldType.TIME)) {
            valueTypes.add(ValueType.TIME);
        }

        return valueTypes;
    }

    /**
     * This is true only when both source fields are set. ImpactService skips a TIMETRACKING row
     * otherwise.
     */
    public boolean isTimeTracking() {
        return this.valueType.equals(ValueType.TIMETRACKING) && this.timeTrack1 != null && this.timeTrack2 != null;
    }

    //################## GETTER / SETTER #####################

    public ImpactFieldId getId() {
        return id;
    }

    public void setId(ImpactFieldId id) {
        this.id = id;
    }

    public ValueType getValueType() {
        return valueType;
    }

    public void setValueType(ValueType valueType) {
        this.valueType = valueType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Field getTimeTrack1() {
        return timeTrack1;
    }

    public void setTimeTrack1(Field timeTrack1) {
        this.timeTrack1 = timeTrack1;
    }

    public Field getTimeTrack2() {
        return timeTrack2;
    }

    public void setTimeTrack2(Field timeTrack2) {
        this.timeTrack2 = timeTrack2;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }
}
