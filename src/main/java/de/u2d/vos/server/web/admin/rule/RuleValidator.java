/*
 * Checks a Rule before it is saved and rejects it when its name is missing.
 */
package de.u2d.vos.server.web.admin.rule;

import com.google.common.base.Strings;

import de.u2d.vos.server.business.rule.Rule;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class RuleValidator implements Validator {

    @Override
    public boolean supports(Class<?> clazz) {
        return Rule.class.equals(clazz);
    }

    @Override
    public void validate(Object object, Errors errors) {
        Rule r = (Rule) object;
        // Only null or the empty string fail, so a name made of spaces passes. The error is bound
        // to the name field with a message key.
        if (Strings.isNullOrEmpty(r.getName())) {
            errors.rejectValue("name", "config-component.error.name.empty");
        }
    }

}
