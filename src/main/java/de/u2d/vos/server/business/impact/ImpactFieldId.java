/*
 * ImpactFieldId is the embedded composite key of ImpactField, made of the impact and the field it
 * links. Two keys are equal when both parts are equal. Because Impact compares by id, keys on
 * different Impact objects with the same id match.
 */
package de.u2d.vos.server.business.impact;

import de.u2d.vos.server.business.field.Field;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

@Embeddable
public class ImpactFieldId implements Serializable {

    private static final long serialVersionUID = 2L;

    /**
     * This part is stored as a reference to the impact.
     */
    @ManyToOne
    private Impact impact;
    @ManyToOne
    private Field field;

    public ImpactFieldId() {}

    public ImpactFieldId(Impact impact, Field field) {
        this();
        this.impact = impact;
        this.field = field;
    }

    /**
     * Both parts feed the hash, which keeps it consistent with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(impact, field);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        ImpactFieldId other = (ImpactFieldId) obj;
        return Objects.equals(impact, other.impact) && Objects.equals(field, other.field);
    }

    //################## GETTER / SETTER #####################

    public Impact getImpact() {
        return impact;
    }

    public void setImpact(Impact impact) {
        this.impact = impact;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }
}
