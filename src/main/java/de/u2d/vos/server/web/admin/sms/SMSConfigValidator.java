/*
 * Checks an SMSConfig before it is saved: name, gateway key and reference must be filled, and each
 * missing one is rejected on its own field with a message key.
 */
package de.u2d.vos.server.web.admin.sms;

import com.google.common.base.Strings;

import de.u2d.vos.server.business.sms.SMSConfig;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class SMSConfigValidator implements Validator {

	@Override
	public boolean supports(Class<?> clazz) {
		return SMSConfig.class.equals(clazz);
	}

	@Override
	public void validate(Object object, Errors errors) {
		SMSConfig sc = (SMSConfig) object;
		// Name counts as missing only when null or empty; gateway key and reference are trimmed
		// first, so whitespace alone is rejected for those two.
		if(Strings.isNullOrEmpty(sc.getName())){
            errors.rejectValue("name", "config-component.error.name.empty");
        }
    	if(sc.getGatewayKey() == null || sc.getGatewayKey().trim().isEmpty()){
    		errors.rejectValue("gatewayKey", "smsconfig.error.gateway-key.empty");
    	}
    	if(sc.getReference() == null || sc.getReference().trim().isEmpty()){
    		errors.rejectValue("reference", "smsconfig.error.reference.empty");
    	}
    }

}
