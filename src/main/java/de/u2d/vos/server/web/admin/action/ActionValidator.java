/*
 * Rejects an action whose name is null or empty, recording the error on name with the shared
 * config-component key. Blank names containing only spaces pass, and supports accepts only Action
 * itself.
 */
package de.u2d.vos.server.web.admin.action;

import com.google.common.base.Strings;

import de.u2d.vos.server.business.action.Action;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class ActionValidator implements Validator {

	@Override
	public boolean supports(Class<?> clazz) {
		return Action.class.equals(clazz);
	}

	@Override
	public void validate(Object object, Errors errors) {
		Action a = (Action) object;

		if (Strings.isNullOrEmpty(a.getName())) {
			errors.rejectValue("name", "config-component.error.name.empty");
		}

	}

}
