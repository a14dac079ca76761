/*
 * Spring Validator for BCRConfig forms that supports only the BCRConfig class. It rejects the name
 * field with config-component.error.name.empty when the name is null or empty and checks no other
 * property.
 */
package de.u2d.vos.server.web.admin.bcr;

import com.google.common.base.Strings;

import de.u2d.vos.server.business.bcr.BCRConfig;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class BcrConfigValidator implements Validator {

	@Override
	public boolean supports(Class<?> clazz) {
		return BCRConfig.class.equals(clazz);
	}

	@Override
	public void validate(Object object, Errors errors) {
		BCRConfig bc = (BCRConfig) object;
		
		if (Strings.isNullOrEmpty(bc.getName()))
			errors.rejectValue("name", "config-component.error.name.empty");
	}
	
}
