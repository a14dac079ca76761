/*
 * A persisted condition made of ConditionField rows, each pairing this condition with a Field and
 * its expected values. The fields list is the inverse side, mapped by the embedded id's condition,
 * so ConditionService saves the ConditionField rows itself. fieldsHelper is transient and permits
 * every field; getFieldsHelper refreshes its field ids from the current list before returning it.
 */
package de.u2d.vos.server.business.condition;

import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldListHelper;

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
import javax.persistence.SequenceGenerator;
import javax.persistence.Transient;

@Entity
@SequenceGenerator(name = "condition_generator", sequenceName = "condition_seq", allocationSize = 1)
public class Condition implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "condition_generator")
	private Integer id;

	@OneToMany(mappedBy = "id.condition")
	private List<ConditionField> fields = new ArrayList<>();

	@Transient
	private FieldListHelper<ConditionField> fieldsHelper = new FieldListHelper<ConditionField>() {

		@Override
		public boolean isFieldPermitted(Field f) {
			return true;
		}
	};

	public Condition() {
	}

	/**
	 * Each ConditionField is copied and re-pointed at this new instance, so editing the copy's
	 * list or ids leaves the source alone; the id is kept, so both still compare equal.
	 */
	public Condition(Condition condition){
		this();
		this.id=condition.id;
		condition.fields.forEach(cf->{
			ConditionField cfCopy = new ConditionField(cf);
			cfCopy.getId().setCondition(this);
			this.fields.add(cfCopy);
		});
	}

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
		final Condition other = (Condition) obj;
		return Objects.equals(this.id, other.id);
	}

	public boolean hasFields() {
		return fields != null && !fields.isEmpty();
	}

	public void addField(Field f) {
		if (this.fieldsHelper.isFieldPermitted(f)) {
			this.fields.add(new ConditionField(this, f));
		}
	}

	/**
	 * Synchronises the list with the given fields by Field id: new ids are added through addField,
	 * ids no longer given are removed, and existing entries keep their values and match flag.
	 * Example: current ids {1,2}, given {2,3} gives {2,3} with field 2 unchanged. Null or empty
	 * input clears the list.
	 */
	public void assumeFields(List<Field> fields) {
		if (fields == null || fields.isEmpty()) {
			this.fields.clear();
		} else {
			fields.stream().filter(f -> !this.fields.stream().anyMatch(cf -> cf.getField().getId() == f.getId()))
					.forEach(f -> this.addField(f));
			this.fields.removeIf(cf -> !fields.stream().anyMatch(f -> cf.getField().getId() == f.getId()));
		}
	}

	/**
	 * Returns a fresh set, so duplicates collapse according to Field.equals; a null list yields an
	 * empty set.
	 */
	public Set<Field> getUsedFields() {
		Set<Field> used = new HashSet<>();
		if (this.fields != null) {
			this.fields.forEach(cf -> {
				used.add(cf.getField());
			});
		}
		return used;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public List<ConditionField> getFields() {
		return fields;
	}

	public void setFields(List<ConditionField> fields) {
		this.fields = fields;
	}

	public FieldListHelper<ConditionField> getFieldsHelper() {
		this.fieldsHelper.setFieldIds(this.fields);
		return fieldsHelper;
	}

}
