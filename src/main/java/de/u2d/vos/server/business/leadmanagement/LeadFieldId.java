/*
 * Embeddable composite key of a LeadField, made of its lead and its field, each mapped as a
 * many-to-one reference. Equality and hash code compare both parts, so a stored lead has one row
 * per field, and LeadFieldRepo uses this type as its id.
 */
package de.u2d.vos.server.business.leadmanagement;

import de.u2d.vos.server.business.field.Field;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

@Embeddable
public class LeadFieldId implements Serializable {

    private static final long serialVersionUID = 2L;

    /**
     * No-argument constructor that JPA needs to build the key when loading rows.
     */
    public LeadFieldId() {}

    public LeadFieldId(LeadManagement lead, Field field) {
        this.lead = lead;
        this.field = field;
    }

    @ManyToOne
    private LeadManagement lead;

    @ManyToOne
    private Field field;

    @Override
    public int hashCode() {
        return Objects.hash(lead, field);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        LeadFieldId other = (LeadFieldId) obj;
        return Objects.equals(lead, other.lead) && Objects.equals(field, other.field);
    }

    public LeadManagement getLead() {
        return lead;
    }

    public void setLead(LeadManagement lead) {
        this.lead = lead;
    }

    public Field getField() {
        return field;
    }

    public void setField(Field field) {
        this.field = field;
    }

}
