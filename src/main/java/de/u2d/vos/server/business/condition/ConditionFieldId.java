package de.u2d.vos.server.business.condition;

import de.u2d.vos.server.business.field.Field;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

/**
 * Composite key of ConditionField, so each condition/field pair can exist only once.
 */
@Embeddable
public class ConditionFieldId implements Serializable {
	private static final long serialVersionUID = 1L;

	@ManyToOne
	private Condition condition;

	@ManyToOne
	private Field field;

	public ConditionFieldId() {}

	public ConditionFieldId(Condition condition, Field field) {
		this.condition = condition;
		this.field = field;
	}

	@Override
	public int hashCode() {
		// Condition compares by id, so this key's hash changes when its condition is first saved.
		return Objects.hash(condition, field);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		ConditionFieldId other = (ConditionFieldId) obj;
		return Objects.equals(condition, other.condition) && Objects.equals(field, other.field);
	}

	public Condition getCondition() {
		return condition;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	public Field getField() {
		return field;
	}

	public void setField(Field field) {
		this.field = field;
	}
}
