/*
 * Spring Validator for ActionButton forms that supports only the ActionButton class itself. It
 * records one error when the name is null or empty and another when no action is set or the action
 * has no id. The two checks are independent, so one call can report both errors.
 */
package de.u2d.vos.server.web.admin.actionbutton;

import com.google.common.base.Strings;

import de.u2d.vos.server.business.actionbutton.ActionButton;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class ActionButtonValidator implements Validator {

	@Override
	public boolean supports(Class<?> clazz) {
		return ActionButton.class.equals(clazz);
	}

	@Override
	public void validate(Object object, Errors errors) {
		ActionButton ab = (ActionButton) object;
		
		if (Strings.isNullOrEmpty(ab.getName()))
			errors.rejectValue("label", "config-component.error.name.empty");
		
		if (ab.getAction() == null || ab.getAction().getId() == null)
			errors.rejectValue("action", "actionbutton.error.missing-action");
	}

}
