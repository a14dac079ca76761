/*
 * Spring Validator for Configuration forms: it rejects "name" with configuration.error.name.empty
 * when the name is null or empty. Guava's isNullOrEmpty does not trim, so a name of only spaces
 * passes.
 */
package de.u2d.vos.server.web.admin.configuration;

import com.google.common.base.Strings;

import de.u2d.vos.server.business.configuration.Configuration;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class ConfigurationValidator implements Validator{

	@Override
	public boolean supports(Class<?> clazz) {
		// Matches the exact class only, not subclasses.
		return Configuration.class.equals(clazz);
	}

	
	@Override
	public void validate(Object object, Errors errors) {
		Configuration c = (Configuration) object;
		
		if (Strings.isNullOrEmpty(c.getName())) {
			errors.rejectValue("name", "configuration.error.name.empty");
		}
	}
}
