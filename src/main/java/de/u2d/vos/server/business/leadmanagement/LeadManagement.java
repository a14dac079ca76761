/*
 * Persistent lead configuration of an event: name, completion mode, optional Impact, optional
 * BCRConfig and an ordered list of LeadField assignments. The list is mapped by the LeadField key,
 * so its rows are stored through LeadFieldRepo, not by saving this entity. assumeFields syncs the
 * list to a chosen set of fields, and the copy constructor is the starting point for
 * LeadManagementService's copy and clone operations.
 */
package de.u2d.vos.server.business.leadmanagement;

import de.u2d.vos.server.business.bcr.BCRConfig;
import de.u2d.vos.server.business.configuration.ConfigurationComponent;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldListHelper;
import de.u2d.vos.server.business.impact.Impact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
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
@SequenceGenerator(name = "lead_management_generator", sequenceName = "lead_management_seq", allocationSize = 1)
public class LeadManagement implements Serializable, ConfigurationComponent {

    private static final long serialVersionUID = 2L;

    @Id
    @GeneratedValue(generator = "lead_management_generator", strategy = GenerationType.SEQUENCE)
    private Integer id;

    @NotNull
    @ManyToOne
    private Event event;

    @Size(min = 1, max = 100)
    private String name;

    @ManyToOne
    private Impact impact;

    @ManyToOne
    private BCRConfig bcrConfig;

    /**
     * Id of the lead this one was cloned from; set by LeadManagementService.cloneToEvent.
     */
    private Integer originalId;

    @OneToMany(mappedBy = "id.lead")
    @OrderBy("sort")
    private List<LeadField> fields;

    /**
     * Not persisted; permits every field, so addField never filters anything out.
     */
    @Transient
    private FieldListHelper<LeadField> fieldsHelper = new FieldListHelper<LeadField>() {
        @Override
        public boolean isFieldPermitted(Field f) {
            return true;
        }
    };

    @NotNull
    @Enumerated(EnumType.STRING)
    private MaskCompletion completion;

    public LeadManagement() {
        fields = new ArrayList<>();
        // A new lead starts with an empty Impact; saveLeadManagement drops it again when it has no
        // fields and no id.
        impact = new Impact();
    }

    public LeadManagement(LeadManagement leadManagement) {
        this();
        this.id = leadManagement.getId();
        this.event = leadManagement.getEvent();
        this.name = leadManagement.getName();
        this.bcrConfig = leadManagement.getBcrConfig();
        this.completion = leadManagement.getCompletion();
        this.originalId = leadManagement.getOriginalId();
        if (leadManagement.getImpact() != null)
            this.impact = new Impact(leadManagement.getImpact());
        leadManagement.getFields().forEach(lf -> {
            LeadField lfCopy = new LeadField(lf);
            // Each field copy has its own key but still names the source as its lead;
            // saveLeadManagement later points it at the saved lead.
            lfCopy.getId().setLead(leadManagement);
            this.fields.add(lfCopy);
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
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        LeadManagement other = (LeadManagement) obj;
        return Objects.equals(id, other.id);
    }

    @Override
    public Set<Field> getUsedFields() {
        // Gathers fields from the lead fields and from the impact's fields into one set; a null
        // list or impact is skipped.
        Set<Field> used = new HashSet<>();
        if (fields != null)
            fields.forEach(f -> used.add(f.getField()));
        if (impact != null && impact.getFields() != null)
            impact.getFields().forEach(imf -> used.add(imf.getField()));
        return used;
    }

    public void addField(Field f) {
        if (fieldsHelper.isFieldPermitted(f))
            fields.add(new LeadField(this, f));
    }

    /**
     * Makes the list match the given fields by field id while keeping the settings of entries
     * already present. Example: list holds A and B, argument is B and C; C is appended, giving A,
     * B, C, then A is removed, leaving B with its old settings and a new C. A null or empty
     * argument clears the list.
     */
    public void assumeFields(List<Field> fields) {
        if (fields == null || fields.isEmpty()) {
            this.fields.clear();
        } else {
            fields.stream().filter(f -> !this.fields.stream().anyMatch(lf -> lf.getField().getId() == f.getId()))
                    .forEach(f -> addField(f));
            this.fields.removeIf(lf -> !fields.stream().anyMatch(f -> lf.getField().getId() == f.getId()));
        }
    }

    @Override
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    public Impact getImpact() {
        return impact;
    }

    public void setImpact(Impact impact) {
        this.impact = impact;
    }

    public BCRConfig getBcrConfig() {
        return bcrConfig;
    }

    public void setBcrConfig(BCRConfig bcrConfig) {
        this.bcrConfig = bcrConfig;
    }

    public List<LeadField> getFields() {
        return fields;
    }

    public void setFields(List<LeadField> fields) {
        this.fields = fields;
    }

    public MaskCompletion getCompletion() {
        return completion;
    }

    public void setCompletion(MaskCompletion completion) {
        this.completion = completion;
    }

    public Integer getOriginalId() {
        return originalId;
    }

    public void setOriginalId(Integer originalId) {
        this.originalId = originalId;
    }

    public FieldListHelper<LeadField> getFieldsHelper() {
        // Passes the current field list to the helper on every call before handing it out.
        fieldsHelper.setFieldIds(fields);
        return fieldsHelper;
    }

}
