/*
 * Persists conditions together with their ConditionField rows and evaluates conditions against
 * submitted field data keyed by field token. A condition matches only when each of its fields
 * passes checkConditionValue, and a null condition always matches. Cloning copies fields onto
 * another set of fields, paired by ventari id.
 */
package de.u2d.vos.server.business.condition;

import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.field.FieldType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Transactional
public class ConditionService {

	@Autowired
	FieldService fieldSrvc;

	@Autowired
	ConditionRepo conditionRp;

	@Autowired
	ConditionFieldRepo conditionFieldRp;

	public void deleteCondition(int conditionId){
		// The field rows are deleted before the condition they point to.
		Condition c = conditionRp.findById(conditionId).get();
		conditionFieldRp.deleteAll(c.getFields());
		conditionRp.delete(c);
	}

	public Condition saveCondition(Condition condition) {
		// The fields are detached first so the condition row is saved on its own; stored rows no
		// longer in the list are then deleted, and the rest are re-pointed at the saved condition,
		// saved and put back into its list.
		List<ConditionField> fields = new ArrayList<>(condition.getFields());
		condition.getFields().clear();

		Condition savedCondition = conditionRp.save(condition);

		// Check for changes in relations
		// Delete unused relations => make Persistent relations and save additional
		// information
		// Only delete relations
		conditionFieldRp.findByIdCondition(savedCondition).stream().filter(f -> !fields.contains(f))
				.forEach(f -> conditionFieldRp.delete(f));

		fields.forEach(f -> {
			f.getId().setCondition(savedCondition);
			conditionFieldRp.save(f);
			savedCondition.getFields().add(f);
		});

		return savedCondition;
	}

	private boolean checkConditionValue(ConditionField cf, String value) {
		boolean match = cf.isMatch();

		// An empty value list accepts a blank value; with a non-blank value the loops do nothing
		// and the result is !match.
		if (cf.getValues().isEmpty() && value.trim().isEmpty()) {
			return true;
		}

		//Check whether multi value is used
		boolean checkboxValues = cf.getField().isType(FieldType.CHECKBOX) && value.contains(",");
		String[] values = checkboxValues ? value.split(",") : new String[] { value };
		for (String val : values) {
			for (String conditionVal : cf.getValues()) {
				// Condition values are converted with Field.convertValue before they are compared
				// with the submitted value.
				String valueVentariFormat = cf.getId().getField().convertValue(conditionVal);
				boolean isEqual = val.equals(valueVentariFormat);
				if (match && isEqual) {
					return true;
				}
				if (!match && isEqual) {
					return false;
				}
			}
		}

		// Its OK if no equal was found in case of 'no match' necessary
		return !match;
	}

	public boolean matchingCondition(Condition condition, Map<String, String> fieldData) {
		if (condition == null) {
			return true;
		}
		for (ConditionField cf : condition.getFields()) {
			String value = fieldData.get(cf.getId().getField().getToken());
			// A token missing from fieldData counts as an empty value.
			value = value == null ? "" : value;

			boolean conditionMatch = this.checkConditionValue(cf, value);

			// Conditionfield does not match
			if (!conditionMatch) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Copy the condition to the event. The old condition is untouched.
	 */
	public Condition cloneToEvent(Condition condition, Event event, Collection<Field> eventFields) {
		if (condition == null) {
			return null;
		}
		// The new condition is saved first so its id exists for the cloned field ids; fields whose
		// ventari id has no counterpart among eventFields are skipped.
		Condition cloned = conditionRp.save(new Condition());
		condition.getFields().forEach(cf -> {
			eventFields.stream().filter(ef -> ef.getVentariId() == cf.getField().getVentariId()).findAny()
					.ifPresent(ef -> {
						ConditionField clonedField = new ConditionField(cf);
						clonedField.setId(new ConditionFieldId(cloned, ef));
						clonedField = conditionFieldRp.save(clonedField);
						cloned.getFields().add(clonedField);
					});
		});
		return cloned;
	}

}
