/*
 * JPA entity for an accreditation that belongs to an Event and carries a name, a scan behavior, an
 * optional keyboard, an optional Impact and an ordered list of AccreditationScan rows linking it
 * to Fields. The copy constructor builds a new Impact and new scan rows that point at the copy,
 * and the service's copy and clone methods then clear or rewrite the id. addScanField and
 * assumeScanFields keep the scan list in step with a chosen field list, filtered by the helper's
 * permission rule. getUsedFields joins the scan fields with the impact's fields.
 */
package de.u2d.vos.server.business.accreditation;

import de.u2d.vos.server.business.configuration.ConfigurationComponent;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldListHelper;
import de.u2d.vos.server.business.field.FieldType;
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

/**
 * Main entity for Accreditation functionality.
 *  
 * An Accreditation can have one Impact assigned.
 */
@Entity
@SequenceGenerator(name="accreditation_generator", sequenceName="accreditation_seq", allocationSize=1)
public class Accreditation implements Serializable, ConfigurationComponent {
	private static final long serialVersionUID = 2L;

    /**
     * The generator's allocationSize of 1 means each insert draws its own value from
     * accreditation_seq.
     */
    @Id
    @GeneratedValue(strategy=GenerationType.SEQUENCE,  generator="accreditation_generator")
	private Integer id;
	
	@NotNull
	@ManyToOne
	private Event event;
	
	@Size(min=1, max=100)
	private String name;
	
	@NotNull
	@Enumerated(EnumType.STRING)
	private ScanBehavior scanBehavior = ScanBehavior.LOAD;
	
	@Enumerated(EnumType.STRING)
	private OnScreenKeyboard onScreenKeyboard;
		
	/**
	 * A new instance always has an unsaved Impact, but setImpact and the service can replace it
	 * with null, so callers check for null.
	 */
	@ManyToOne
	private Impact impact = new Impact();

	/**
	 * cloneToEvent in the service sets this to the id of the accreditation it was cloned from.
	 */
	private Integer originalId;
	
//	associations	
	@OneToMany(mappedBy="id.accreditation")
	@OrderBy(value="sort")
	private List<AccreditationScan> scanFields = new ArrayList<>();

//  not persisted, the field-assignments represent the state.
	@Transient	
	private FieldListHelper<AccreditationScan> scanFieldsHelper = new FieldListHelper<AccreditationScan>() {
		// Only fields with a ventariId other than -1 and of type TEXT or TEXTAREA may become scan
		// fields.
		@Override 
		public boolean isFieldPermitted(Field f) { 
			return f.getVentariId() != -1 && f.isType(FieldType.TEXT, FieldType.TEXTAREA); 
		}				
	};
	
//  PUBLIC	
	public Accreditation() {}
	
	/**
	 * The id is kept as well, so callers that need a new row set it to null before saving.
	 */
	public Accreditation(Accreditation accreditation) {
		this();
		this.id = accreditation.id;
		this.event = accreditation.event;
		this.name = accreditation.name;
		this.scanBehavior = accreditation.scanBehavior;
		this.onScreenKeyboard = accreditation.onScreenKeyboard;
		this.originalId = accreditation.originalId;
		if (accreditation.impact != null) {
			this.impact = new Impact(accreditation.impact);
		}
		// Each copied row gets its own key, repointed at this copy, so the source's rows still
		// reference the source.
		this.scanFields = new ArrayList<>();
		accreditation.scanFields.forEach(as -> {
			var asCopy = new AccreditationScan(as);
			asCopy.getId().setAccreditation(this);
			this.scanFields.add(asCopy);
		});
	}
	
	/**
	 * Identity rests on id alone, so any two accreditations that are not yet saved (null id)
	 * compare equal.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(id);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Accreditation other = (Accreditation) obj;
		return Objects.equals(id, other.id);
	}
	
	/**
	 * The set drops a field that appears both as a scan field and in the impact.
	 */
	@Override
	public Set<Field> getUsedFields() {
		var used = new HashSet<Field>();
		if (scanFields != null) {
			scanFields.forEach(sf -> used.add(sf.getField()));
		}
		if (impact != null) {
			 used.addAll(impact.getUsedFields());
		}
		return used;
	}
	
	/**
	 * A field that is not permitted is ignored without error. There is no duplicate check, and the
	 * new row gets sort Integer.MAX_VALUE, so it sorts last.
	 */
	public void addScanField(Field f) {
		if (scanFieldsHelper.isFieldPermitted(f)) {
			scanFields.add(new AccreditationScan(this, f));
		}
	}
	
	/**
	 * A null or empty list removes every scan row.
	 */
	public void assumeScanFields(List<Field> fields) {
		if (fields == null || fields.isEmpty()) {
			scanFields.clear();
			return;
		}
		
		// Matching is by field id. With rows for fields 1 and 2 and input 2 and 3, field 3 is
		// added if permitted and field 1 is removed, leaving 2 and 3.
		fields.stream().filter(f -> !scanFields.stream()
				.anyMatch(asf -> asf.getField().getId() == f.getId())).forEach(f -> addScanField(f));
		scanFields.removeIf(asf -> !fields.stream()
				.anyMatch(f -> asf.getField().getId() == f.getId()));
	};

	
//  GETTER, SETTER	
   /**
    * @return the id
    */
	@Override
    public Integer getId() {
            return id;
    }

    /**
    * @param id the id to set
    */
    public void setId(Integer id) {
            this.id = id;
    }

    /**
     * @return the event
     */
	@Override
    public Event getEvent() {
            return event;
    }

    /**
     * @param event the event to set
     */
    public void setEvent(Event event) {
            this.event = event;
    }

    /**
     * @return the name
     */
	@Override
    public String getName() {
            return name;
    }

    /**
    * @param name the name to set
    */
    public void setName(String name) {
            this.name = name;
    }
    
    /**
    * @return the scanBehavior
    */
    public ScanBehavior getScanBehavior() {
            return scanBehavior;
    }

    /**
    * @param scanBehavior the scanBehavior to set
    */
    public void setScanBehavior(ScanBehavior scanBehavior) {
            this.scanBehavior = scanBehavior;
    }

	/**
    * @return the onScreenKeyboard
    */
    public OnScreenKeyboard getOnScreenKeyboard() {
            return onScreenKeyboard;
    }

    /**
    * @param onScreenKeyboard the onScreenKeyboard to set
    */
    public void setOnScreenKeyboard(OnScreenKeyboard onScreenKeyboard) {
            this.onScreenKeyboard = onScreenKeyboard;
    }
    
	/**
	 * @return the impact
	 */
	public Impact getImpact() {
		return impact;
	}

	/**
	 * @param impact the impact to set
	 */
	public void setImpact(Impact impact) {
		this.impact = impact;
	}

	/**
	 * @return the originalId
	 */
	public Integer getOriginalId() {
		return originalId;
	}

	/**
	 * @param originalId the originalId to set
	 */
	public void setOriginalId(Integer originalId) {
		this.originalId = originalId;
	}

	/**
	 * @return the scanFields
	 */
	public List<AccreditationScan> getScanFields() {
		return scanFields;
	}

	/**
	 * @param scanFields the scanFields to set
	 */
	public void setScanFields(List<AccreditationScan> scanFields) {
		this.scanFields = scanFields;
	}
	
	/**
	 * The helper is refreshed from the current scan list on each call, so it always reflects the
	 * list as it is at call time.
	 */
	public FieldListHelper<AccreditationScan> getScanFieldsHelper() {
		scanFieldsHelper.setFieldIds(scanFields);
		return scanFieldsHelper;
	}
}
