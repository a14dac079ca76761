/*
 * Links a Condition to a Field through the embedded ConditionFieldId and holds the values the
 * field is compared against, stored in one column via StringListConverter. Equality and hashing
 * use only that id, so two entries for the same condition and field are equal whatever their
 * values. getCompleteValues turns stored values into display text for a language.
 */
package de.u2d.vos.server.business.condition;

import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldAssignment;
import de.u2d.vos.server.business.field.Subelement;
import de.u2d.vos.server.infrastructure.persistence.StringListConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Convert;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;

@Entity
public class ConditionField implements Serializable, FieldAssignment {

	private static final long serialVersionUID = 1L;

	@EmbeddedId
	private ConditionFieldId id;

	@Column(name = "value")
	@Convert(converter = StringListConverter.class)
	private List<String> values;

	/**
	 * Indicates whether the condition-field with one of the attached values has to match (true) or must not match (false).
	 */
	private boolean match;

	/**
	 * A new entry starts with a single empty value and match set to true.
	 */
	public ConditionField() {
		this.id = new ConditionFieldId();
		this.values=new ArrayList<>();
		this.values.add("");
		match=true;
	}

	public ConditionField(Condition condition, Field field) {
		this();
		this.id.setCondition(condition);
		this.id.setField(field);
	}
	
	/**
	 * Copies the value list and the id into an own id object, so changing the copy's id leaves the
	 * source untouched.
	 */
	public ConditionField(ConditionField conditionField){
		this.id=conditionField.id == null ? null : new ConditionFieldId(conditionField.id.getCondition(), conditionField.id.getField());
		this.values=new ArrayList<>(conditionField.values);
		this.match=conditionField.match;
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
		final ConditionField other = (ConditionField) obj;
		return Objects.equals(this.id, other.id);
	}

	@Override
	public Field getField() {
		return this.id.getField();
	}
	
	public List<String> getCompleteValues(String lang) {
		List<String> result = new ArrayList<>();
		for (String value:values) {
			// For fields with subelements, each stored value is treated as a subelement's ventari
			// id and replaced by that subelement's name in lang, and values matching no subelement
			// are dropped; e.g. value "7" with a subelement whose ventari id is 7 yields that
			// subelement's name. Fields without subelements pass values through unchanged.
			if(!this.id.getField().getElements().isEmpty()) {
				for(Subelement e:this.id.getField().getElements()) {
					if(String.valueOf(e.getVentariId()).equals(value)) {
						result.add(e.getName().get(lang));
					}
				}
				continue;
			}
			result.add(value);
		}
		return result;
	}

	public ConditionFieldId getId() {
		return id;
	}

	public void setId(ConditionFieldId id) {
		this.id = id;
	}

	public List<String> getValues() {
		return values;
	}

	public void setValues(List<String> values) {
		this.values = values;
	}

	public boolean isMatch() {
		return match;
	}

	public void setMatch(boolean match) {
		this.match = match;
	}

}
