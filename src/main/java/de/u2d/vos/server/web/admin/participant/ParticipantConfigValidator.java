package de.u2d.vos.server.web.admin.participant;

import com.google.common.base.Strings;

import de.u2d.vos.server.business.participant.ParticipantConfig;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * Checks only the name. Null or empty is rejected, but a whitespace-only name passes.
 */
@Component
public class ParticipantConfigValidator implements Validator {

    /**
     * The given class is the only one supported.
     *
     * @param   clazz   the target class
     * @return  true if the target is supported
     */
    @Override
    public boolean supports(Class<?> clazz) {
        return ParticipantConfig.class.equals(clazz);
    }

    /**
     * Validates the given target object and populates the errors object with any generated errors.
     *
     * @param object The target object
     * @param errors The errors object
     */
    @Override
    public void validate(Object object, Errors errors) {
        // Throws ClassCastException for any other type. The page calls validate directly without
        // calling supports.
        ParticipantConfig pc = (ParticipantConfig)object;
        if (Strings.isNullOrEmpty(pc.getName())) {
            errors.rejectValue("name", "config-component.error.name.empty");
        }
    }

}
