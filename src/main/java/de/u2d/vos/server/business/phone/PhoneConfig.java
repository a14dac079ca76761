/*
 * JPA entity holding one phone setting of an event: whether numbers become links (HREF) or go to
 * TAPI, the equipment used as phone, a link prefix and suffix, and the fields linked to the
 * setting. Only text and textarea fields may be added; the transient fieldsHelper holds this rule,
 * and addField and assumeFields apply it. The copy constructor supports cloning into another
 * event, and getUsedFields reports the linked fields through ConfigurationComponent. Identity
 * rests on the database id alone.
 */
package de.u2d.vos.server.business.phone;

import de.u2d.vos.server.business.configuration.ConfigurationComponent;
import de.u2d.vos.server.business.equipment.Equipment;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldListHelper;
import de.u2d.vos.server.business.field.FieldType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@SequenceGenerator(name = "phone_generator", sequenceName = "phone_seq", allocationSize=1)
public class PhoneConfig implements Serializable, ConfigurationComponent {

	private static final long serialVersionUID = 2L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "phone_generator")
	private Integer id;

	@NotNull
	@ManyToOne
	private Event event;

	@Size(min = 1, max = 100)
	private String name;

	/**
	 * Stored by constant name, not ordinal; new instances default to HREF.
	 */
	@Enumerated(EnumType.STRING)
	private PhoneConfigType type = PhoneConfigType.HREF;

	@ManyToOne
	private Equipment phone;

	@Size(max = 100)
	private String prefix;

	@Size(max = 100)
	private String suffix;

	/**
	 * Id of the config this one was cloned from, as set by cloneToEvent.
	 */
	private Integer originalId;

	/**
	 * Links to shared Field rows through the phone_config_field join table; removing an entry here
	 * drops only the link, not the field.
	 */
	@ManyToMany
	@JoinTable(
			name="phone_config_field",
			joinColumns=@JoinColumn(name="phone_config_id"),
			inverseJoinColumns=@JoinColumn(name="field_id"))
	private List<Field> fields = new ArrayList<>();

	/**
	 * Not persisted; decides which field types are allowed and, via getFieldsHelper, exposes the
	 * current fields as PhoneConfigField entries.
	 */
	@Transient
	private FieldListHelper<PhoneConfigField> fieldsHelper = new FieldListHelper<PhoneConfigField>(){
		@Override
		public boolean isFieldPermitted(Field f) {
			return f.isType(FieldType.TEXT, FieldType.TEXTAREA);
		}
	};


	public PhoneConfig() {
	}

	/**
	 * Shallow copy that includes the id: event, equipment and Field objects are shared, and only
	 * the field list is new, so changes to the copy's list leave the source list untouched.
	 */
	public PhoneConfig(PhoneConfig phoneConfig) {
		this();
		this.id = phoneConfig.id;
		this.event = phoneConfig.event;
		this.name = phoneConfig.name;
		this.type = phoneConfig.type;
		this.phone = phoneConfig.phone;
		this.prefix = phoneConfig.prefix;
		this.suffix = phoneConfig.suffix;
		this.originalId = phoneConfig.originalId;
		this.fields.addAll(phoneConfig.fields);
	}


	/**
	 * Hash and equality use only the id, so two unsaved configs, both with null ids, are equal.
	 */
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
		final PhoneConfig other = (PhoneConfig) obj;
		return Objects.equals(id, other.id);
	}

	@Override
	public Set<Field> getUsedFields() {
		// Returns a fresh set, so callers can change it without touching the field list.
		return fields != null ? new HashSet<>(fields) : new HashSet<>();
	}
	
	// Methods

	public boolean checkIsPhoneField(long fieldId) {
		// False when no phone equipment is set or no field is linked; otherwise true if any linked
		// field has the given id.
		if(phone == null) return false;

		if(fields == null || fields.isEmpty()) return false;

		return fields.stream().anyMatch(pf -> pf.getId() == fieldId);
	}

	public String createPhoneHref(String phoneNumber) {
		// Only HREF configs build a link. TAPI configs get null. Example: prefix "tel:", number
		// "123", suffix "" gives "tel:123"; a prefix or suffix not set counts as "".
		if(!PhoneConfigType.HREF.equals(type)) return null;

		return Objects.toString(prefix, "") + phoneNumber + Objects.toString(suffix, "");
	}

	/**
	 * A prefix of only whitespace counts as no prefix.
	 */
	public boolean hasPrefix(){
		return prefix != null && !prefix.trim().isEmpty();
	}

	public void addField(Field f) {
		// Fields of other types are dropped without notice, and the void return gives callers no
		// sign whether the field was added.
		if(!fieldsHelper.isFieldPermitted(f)) return;

		fields.add(f);
	}

	public void assumeFields(List<Field> fields) {
		// Null or empty input clears all links. Otherwise the list is synced to the input: fields
		// not yet linked are added through addField, which skips non-text types, then links absent
		// from the input are removed. Example: linked ids 1 and 2 with input 2 and 3 gives 2 and
		// 3, if field 3 is text.
		if(fields == null || fields.isEmpty()) {
			this.fields.clear();
			return;
		}

		fields.stream()
		.filter(f -> this.fields.stream().anyMatch(pcf -> pcf.getId() == f.getId()) == false)
		.forEach(f -> addField(f));

		this.fields.removeIf(pcf -> fields.stream().anyMatch(f -> pcf.getId() == f.getId()) == false);
	}
	
	// Getters Setters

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


	public PhoneConfigType getType() {
		return type;
	}


	public void setType(PhoneConfigType type) {
		this.type = type;
	}


	public Equipment getPhone() {
		return phone;
	}


	public void setPhone(Equipment phone) {
		this.phone = phone;
	}


	public String getPrefix() {
		return prefix;
	}


	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}


	public String getSuffix() {
		return suffix;
	}


	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	
	public Integer getOriginalId() {
		return originalId;
	}

	
	public void setOriginalId(Integer originalId) {
		this.originalId = originalId;
	}

	
	public List<Field> getFields() {
		return fields;
	}


	public void setFields(List<Field> fields) {
		this.fields = fields;
	}

	
	/**
	 * Refreshes the helper from the current field list on each call, wrapping every field in a
	 * PhoneConfigField, so the helper reflects changes made by addField or assumeFields.
	 */
	public FieldListHelper<PhoneConfigField> getFieldsHelper() {
		fieldsHelper.setFieldIds(fields.stream().map(f -> new PhoneConfigField(f)).collect(Collectors.toList()));
		return fieldsHelper;
	}
}
