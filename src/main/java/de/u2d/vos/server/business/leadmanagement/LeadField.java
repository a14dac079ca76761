/*
 * Entity that attaches one Field to one LeadManagement and holds the settings of that assignment:
 * required, focus, counter, upload type and sort position. Its identity is the composite
 * LeadFieldId, and equals and hashCode use only that key, so two objects with the same lead and
 * field are equal whatever their settings. LeadManagement lists these ordered by sort, and
 * LeadManagementService points each key at the saved lead before storing it.
 */
package de.u2d.vos.server.business.leadmanagement;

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
public class LeadField implements Serializable, FieldAssignment {

    private static final long serialVersionUID = 1L;

    /**
     * Key holding lead and field; hashCode follows its current contents, so change lead or field
     * only while the object sits in no hash-based collection.
     */
    @EmbeddedId
    private LeadFieldId id;

    private boolean required;

    private boolean focus;

    private boolean counter;

    @Enumerated(EnumType.STRING)
    private UploadFieldType uploadType;

    /**
     * Sortierung
     */
    private int sort;

    public LeadField() {
        id = new LeadFieldId();
        required = false;
        focus = false;
        counter = false;
        // Integer.MAX_VALUE places entries that were never given a sort value after all sorted
        // ones when the list is ordered by sort.
        sort = Integer.MAX_VALUE;
    }

    public LeadField(LeadManagement lead, Field field) {
        this();
        this.id.setLead(lead);
        this.id.setField(field);
        // Starts from the field's own required flag; setRequired can override it for this
        // assignment.
        this.required = field.isRequired();
    }

    /**
     * Copies the settings and the key into an own key object, so changing the lead or field
     * through getId() on the copy leaves the source untouched.
     */
    public LeadField(LeadField leadField) {
        this.id = leadField.getId() == null ? null : new LeadFieldId(leadField.getId().getLead(), leadField.getId().getField());
        this.uploadType = leadField.getUploadType();
        this.required = leadField.isRequired();
        this.counter = leadField.isCounter();
        this.focus = leadField.focus;
        this.sort = leadField.getSort();
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        LeadField other = (LeadField) obj;
        return Objects.equals(id, other.id);
    }

    @Override
    public Field getField() {
        return id.getField();
    }

    public LeadFieldId getId() {
        return id;
    }

    public void setId(LeadFieldId id) {
        this.id = id;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isCounter() {
        return counter;
    }

    public void setCounter(boolean counter) {
        this.counter = counter;
    }

    public boolean isFocus() {
        return focus;
    }

    public void setFocus(boolean focus) {
        this.focus = focus;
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
