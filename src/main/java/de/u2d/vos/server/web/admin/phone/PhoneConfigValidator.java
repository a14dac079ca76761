/*
 * Rejects a PhoneConfig whose name is null or empty, whose type is missing, or whose type is TAPI
 * but has no phone. Each failure becomes a field error with a message code. All checks run, so
 * several errors can be reported together.
 */
package de.u2d.vos.server.web.admin.phone;

import com.google.common.base.Strings;

import de.u2d.vos.server.business.phone.PhoneConfig;
import de.u2d.vos.server.business.phone.PhoneConfigType;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class PhoneConfigValidator implements Validator {

	/**
	 * Matches only the exact PhoneConfig class, not its subclasses.
	 */
	@Override
	public boolean supports(Class<?> clazz) {
		return PhoneConfig.class.equals(clazz);
	}

	@Override
	public void validate(Object object, Errors errors) {
		PhoneConfig pc = (PhoneConfig) object;
		
		if(Strings.isNullOrEmpty(pc.getName())) {
			errors.rejectValue("name", "config-component.error.name.empty");
		}
		if(pc.getType() == null) {
			errors.rejectValue("type", "phoneconfig.error.type.empty");
		}
		// A null type already failed above, and TAPI.equals(null) is false, so a missing type
		// never also produces a phone error.
		if(PhoneConfigType.TAPI.equals(pc.getType()) && pc.getPhone() == null) {
			errors.rejectValue("phone", "phoneconfig.error.phone.empty");
		}
	}

}
