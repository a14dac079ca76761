/*
 * Checks an accreditation before it is saved: a null or empty name is rejected on the name
 * property with the shared config-component message key. A name made only of spaces passes, and no
 * other property is checked.
 */
package de.u2d.vos.server.web.admin.accreditation;

import com.google.common.base.Strings;

import de.u2d.vos.server.business.accreditation.Accreditation;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class AccreditationValidator implements Validator {

	@Override
	public boolean supports(Class<?> clazz) {
		return Accreditation.class.equals(clazz);
	}

	@Override
	public void validate(Object object, Errors errors) {
		// The cast throws ClassCastException for any other type; supports accepts only the exact
		// Accreditation class.
		Accreditation a = (Accreditation) object;

		if (Strings.isNullOrEmpty(a.getName())) {
			errors.rejectValue("name", "config-component.error.name.empty");
		}
	}

}
