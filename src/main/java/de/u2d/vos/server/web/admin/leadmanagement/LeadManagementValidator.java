/*
 * Validates a LeadManagement bound from a form. The only rule is a name that is not null and not
 * empty; a failing name is rejected on the name field with the shared config-component error code.
 */
package de.u2d.vos.server.web.admin.leadmanagement;

import com.google.common.base.Strings;

import de.u2d.vos.server.business.leadmanagement.LeadManagement;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class LeadManagementValidator implements Validator {
	
	@Override
	public boolean supports(Class<?> clazz) {
		// Exact class match, so subclasses of LeadManagement are not supported.
		return LeadManagement.class.equals(clazz);
	}
	
	@Override
	public void validate(Object object, Errors errors) {
		
		// The cast assumes a LeadManagement; any other object throws ClassCastException.
		LeadManagement lm = (LeadManagement)object;
		// A whitespace-only name such as " " is neither null nor empty, so it passes.
		if (Strings.isNullOrEmpty(lm.getName()))
			errors.rejectValue("name", "config-component.error.name.empty");
	}
}
