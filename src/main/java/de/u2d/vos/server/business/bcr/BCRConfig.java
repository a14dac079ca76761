/*
 * JPA entity for one named configuration that belongs to an event. It holds a tool string, an
 * optional card field and a list of field assignments (BCRConfigField). Each assignment's
 * composite key points back to this configuration, and BCRConfigService saves those assignments
 * one by one. addField admits only TEXT and TEXTAREA fields through the transient fieldsHelper.
 * assumeFields brings the assignment list in line with a given field list. The copy constructor
 * gives the copy its own assignment objects, each pointing at the copy.
 */
package de.u2d.vos.server.business.bcr;

import de.u2d.vos.server.business.configuration.ConfigurationComponent;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldListHelper;
import de.u2d.vos.server.business.field.FieldType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@Table(name = "bcr_config")
@SequenceGenerator(name = "bcr_generator", sequenceName = "bcr_seq", allocationSize = 1)
public class BCRConfig implements Serializable, ConfigurationComponent {
	
	private static final long serialVersionUID = 2L;
	
	public static String BCR_BCS = "BCS";
	public static String BCR_CARD_SCAN = "CS";
	
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "bcr_generator")
	private Integer id;
	
	@NotNull
	@ManyToOne
	private Event event;

	@Size(min = 1, max=100)
	private String name;
	
	private String tool;
	
	@ManyToOne
	private Field cardField;
	
	/**
	 * Filled by BCRConfigService.cloneToEvent with the id of the configuration the clone was made
	 * from.
	 */
	private Integer originalId;
	
	/**
	 * The inverse side of id.bcrConfig, so adding to this list alone stores nothing; every
	 * assignment must be saved on its own, as BCRConfigService.saveBCRConfig does.
	 */
	@OneToMany(mappedBy = "id.bcrConfig")
	private List<BCRConfigField> fields = new ArrayList<>();
	
	/**
	 * Not persisted; it decides which fields addField may take and holds copies handed out by
	 * getFieldsHelper.
	 */
	@Transient
	private FieldListHelper<BCRConfigField> fieldsHelper = new FieldListHelper<BCRConfigField>() {
		@Override
		public boolean isFieldPermitted(Field f) {
			return f.isType(FieldType.TEXT, FieldType.TEXTAREA);
		}
	};
	
	public BCRConfig() {
		
	}
	
	/**
	 * Keeps the source's id, so callers that want a new row set it to null afterwards. Each
	 * assignment is rebuilt and pointed at this copy, so the source's list and the ids in it stay
	 * unchanged.
	 */
	public BCRConfig(BCRConfig bcrConfig) {
		this();
		
		id = bcrConfig.id;
		event = bcrConfig.event;
		name = bcrConfig.name;
		tool = bcrConfig.tool;
		cardField = bcrConfig.cardField;
		originalId = bcrConfig.originalId;
		
		bcrConfig.fields.forEach(bf -> {
			BCRConfigField bfCopy = new BCRConfigField(bf);
			bfCopy.getId().setBcrConfig(this);
			fields.add(bfCopy);
		});
	}

	/**
	 * Identity rests on id alone, so any two unsaved configurations (both ids null) are equal and
	 * share one hash.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(id);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		BCRConfig other = (BCRConfig) obj;
		return Objects.equals(id, other.id);
	}
	
	/**
	 * Duplicate fields collapse by Field equality, and a null list yields an empty set.
	 */
	@Override
	public Set<Field> getUsedFields() {
		HashSet<Field> used = new HashSet<>();
		
		if(fields != null) {
			fields.forEach(f -> used.add(f.getField()));
		}
		
		return used;
	}
	
	/**
	 * A field that is not TEXT or TEXTAREA is ignored without notice.
	 */
	public void addField(Field f) {
		if(fieldsHelper.isFieldPermitted(f))
			fields.add(new BCRConfigField(this, f));
	}
	
	/**
	 * Null or empty input clears all assignments. Otherwise it adds assignments for missing
	 * fields, then removes those whose field is absent, matching by field id. Example: current
	 * {1,2}, given {2,3} gives {2,3}; assignment 2 keeps its cardScanField.
	 */
	public void assumeFields(List<Field> fields) {
		if(fields == null || fields.isEmpty()) {
			this.fields.clear();
			return;
		}
		
		fields.stream()
				.filter(f -> !this.fields.stream()
						.anyMatch(bcrf -> bcrf.getField().getId() == f.getId()))
				.forEach(f -> addField(f));
		
		this.fields.removeIf(bcrf -> !fields.stream()
				.anyMatch(f -> bcrf.getField().getId() == f.getId()));
	}
	
	/**
	 * Empty both when no assignment has this field id and when the matching assignment has no
	 * card-scan field; only the first match counts.
	 */
	public Optional<String> getCardscanField(long fieldId) {
		Optional<BCRConfigField> optField = fields.stream().filter(bf -> bf.getField().getId() == fieldId).findFirst();
		if(optField.isPresent()) {
			return Optional.ofNullable(optField.get().getCardScanField());
		}
		return Optional.empty();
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
	
	public String getTool() {
		return tool;
	}
	public void setTool(String tool) {
		this.tool = tool;
	}
	
	public Field getCardField() {
		return cardField;
	}
	public void setCardField(Field cardField) {
		this.cardField = cardField;
	}
	
	public Integer getOriginalId() {
		return originalId;
	}
	public void setOriginalId(Integer originalId) {
		this.originalId = originalId;
	}
	
	public List<BCRConfigField> getFields() {
		return fields;
	}
	public void setFields(List<BCRConfigField> fields) {
		this.fields = fields;
	}

	/**
	 * Each call replaces the helper's list with fresh copies, so edits made through the helper do
	 * not reach this entity's list.
	 */
	public FieldListHelper<BCRConfigField> getFieldsHelper() {
		fieldsHelper.setFieldIds(fields.stream()
				.map(f -> new BCRConfigField(f))
				.collect(Collectors.toList()));
		return fieldsHelper;
	}
	
}
