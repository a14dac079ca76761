/*
 * Validator for Creation objects that the creation page calls directly before saving. It checks
 * only that the name is set, and reports a failure on the name field under a shared
 * config-component message key.
 */
package de.u2d.vos.server.web.admin.creation;

import com.google.common.base.Strings;

import de.u2d.vos.server.business.creation.Creation;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class CreationValidator implements Validator {

    @Override
    public boolean supports(Class<?> clazz) {
        return Creation.class.equals(clazz);
    }

    @Override
    public void validate(Object object, Errors errors) {
        Creation c = (Creation) object;

        // isNullOrEmpty does not trim, so a name of only spaces passes.
        if (Strings.isNullOrEmpty(c.getName())) {
            errors.rejectValue("name", "config-component.error.name.empty");
        }
    }
}
