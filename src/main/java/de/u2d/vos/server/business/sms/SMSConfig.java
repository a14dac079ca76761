/*
 * Stores one event's SMS settings as a JPA entity: gateway key, route, sender id, message,
 * reference, linked fields and an optional impact. Both constructors install a field helper that
 * accepts only TEXT and TEXTAREA fields, and addField and assumeFields go through it. The copy
 * constructor duplicates the values and wraps the field list in a new list. Equality and hashing
 * use only the id.
 */
package de.u2d.vos.server.business.sms;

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
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@Table(name="sms_config")
@SequenceGenerator(name="sms_generator", sequenceName="sms_seq", allocationSize=1)
public class SMSConfig implements Serializable, ConfigurationComponent {
	private static final long serialVersionUID = 2L;
	@Id
	@GeneratedValue(strategy=GenerationType.SEQUENCE,generator="sms_generator")
	private Integer id;
	@NotNull
	@ManyToOne
	private Event event;
	@Size(min=1, max=100)
	private String name;
	@ManyToOne
	private Impact impact;
	@Size(max=100)
	private String gatewayKey;
	@Enumerated(EnumType.STRING)
	private SMSRoute route;
	@Size(max=16)
	private String senderId;
	@Size(max=2000)
	private String message;
	@Size(max=30)
	private String reference;
	/**
	 * False by default. While false, SMSRestClient adds debug=1 to the gateway request.
	 */
	private boolean sendingActive;
	/**
	 * Set by cloneToEvent to the id of the configuration it was cloned from.
	 */
	private Integer originalId;
	
	@ManyToMany
	@JoinTable(name="sms_config_field", joinColumns=@JoinColumn(name="sms_config_id"), inverseJoinColumns=@JoinColumn(name="field_id"))
	private List<Field> fields;
	/**
	 * Not persisted, so each constructor builds it again, including the no-argument one that JPA
	 * uses.
	 */
	@Transient
	private FieldListHelper<SMSConfigField> fieldsHelper;
	
	/**
	 * The defaults are an empty Impact, the LOWCOSTPLUS route, sending switched off and an empty,
	 * modifiable field list.
	 */
	public SMSConfig() {
		this.impact = new Impact();
		this.route = SMSRoute.LOWCOSTPLUS;
		this.sendingActive = false;
		this.fields = new ArrayList<Field>();
		this.fieldsHelper = new FieldListHelper<SMSConfigField>() {
			public boolean isFieldPermitted(Field f) {
				return f.isType(FieldType.TEXT, FieldType.TEXTAREA);
			}
		};
	}
	
	/**
	 * Keeps the source id and event, so callers null the id before saving a new row. The list is
	 * new but holds the same Field objects. Impact is copied only when non-null; otherwise it
	 * stays null, unlike the default constructor. The helper is built fresh, not shared.
	 */
	public SMSConfig(SMSConfig smsConfig) {
		this.id = smsConfig.id;
		this.event = smsConfig.event;
		this.name = smsConfig.name;
		this.gatewayKey = smsConfig.gatewayKey;
		this.route = smsConfig.route;
		this.senderId = smsConfig.senderId;
		this.message = smsConfig.message;
		this.reference = smsConfig.reference;
		this.sendingActive = smsConfig.sendingActive;
		this.fields = new ArrayList<>(smsConfig.fields);
		this.originalId = smsConfig.originalId;
		if (smsConfig.impact != null)
			this.impact = new Impact(smsConfig.impact);
		this.fieldsHelper = new FieldListHelper<SMSConfigField>() {
			public boolean isFieldPermitted(Field f) {
				return f.isType(FieldType.TEXT, FieldType.TEXTAREA);
			}
		};
	}
	
	public int hashCode() {
		return Objects.hash(id);
	}
	
	/**
	 * Only ids are compared, so two instances whose id is still null are equal and hash alike.
	 */
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		SMSConfig other = (SMSConfig) obj;
		return Objects.equals(this.id, other.id);
	}
	
	/**
	 * Joins the directly linked fields with those the impact reports, in a HashSet, so a field
	 * used in both places appears once.
	 */
	@Override
	public Set<Field> getUsedFields() {
		Set<Field> used = new HashSet<>();
		if (fields != null)
			used.addAll(fields);
		if (impact != null)
			used.addAll(impact.getUsedFields());
		return used;
	}
	
	/**
	 * Needs at least one field and a gateway key that is not blank. The sendingActive flag is not
	 * checked here.
	 */
	public boolean isActive() {
		return fields != null && !fields.isEmpty() && gatewayKey != null && !gatewayKey.trim().isEmpty();
	}
	
	/**
	 * A sender id counts only on the two known routes, so a null route, or a blank or
	 * whitespace-only id, gives false.
	 */
	public boolean hasSenderId() {
		return senderId != null && !senderId.trim().isEmpty() && (SMSRoute.LOWCOSTPLUS.equals(route) || SMSRoute.DIRECTPLUS.equals(route));
	}
	
	public boolean hasReference() {
		return reference != null && !reference.trim().isEmpty();
	}
	
	public boolean hasMessage() {
		return message != null && !message.trim().isEmpty();
	}
	
	/**
	 * Fields that are not TEXT or TEXTAREA are skipped without notice.
	 */
	public void addField(Field f) {
		if (!fieldsHelper.isFieldPermitted(f))
			return;
		
		fields.add(f);
	}
	
	/**
	 * Makes the list match the given one by id. For example, current ids {1,2} and given {2,3}: 3
	 * is added through addField, then 1 is removed, leaving {2,3}. A null or empty argument clears
	 * everything.
	 */
	public void assumeFields(List<Field> fields) {
		if (fields == null || fields.isEmpty()) {
			this.fields.clear();
			return;
		}
		
		fields.stream() // Add all fields that are not part of this configuration
			.filter(f -> !this.fields.stream().anyMatch(pcf -> pcf.getId() == f.getId()))
			.forEach(f -> addField(f));
		// Runs after the additions. Every newly added field is in the given list, so this step
		// removes only stale ones.
		this.fields.removeIf(pcf -> !fields.stream().anyMatch(f -> pcf.getId() == f.getId()));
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

	public String getGatewayKey() {
		return gatewayKey;
	}

	public void setGatewayKey(String gatewayKey) {
		this.gatewayKey = gatewayKey;
	}

	public SMSRoute getRoute() {
		return route;
	}

	public void setRoute(SMSRoute route) {
		this.route = route;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getReference() {
		return reference;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public boolean isSendingActive() {
		return sendingActive;
	}

	public void setSendingActive(boolean sendingActive) {
		this.sendingActive = sendingActive;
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
	 * Each call rebuilds the helper's list from the current fields, wrapping each one in
	 * SMSConfigField, so the helper never holds an outdated list.
	 */
	public FieldListHelper<SMSConfigField> getFieldsHelper() {
		fieldsHelper.setFieldIds(fields.stream().map(f -> new SMSConfigField(f)).collect(Collectors.toList()));
		return fieldsHelper;
	}
}
