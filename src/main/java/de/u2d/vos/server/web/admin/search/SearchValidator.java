package de.u2d.vos.server.web.admin.search;

import com.google.common.base.Strings;

import de.u2d.vos.server.business.search.Search;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

/**
 * Checks a search before it is saved: the name is required and the result limit must lie
 * between 1 and Search.LIMIT_MAX, since setLimitedTo does not clamp it.
 */
@Component
public class SearchValidator implements Validator {

    @Override
    public boolean supports(Class<?> clazz) {
        return Search.class.equals(clazz);
    }

    @Override
    public void validate(Object object, Errors errors) {
        Search s = (Search) object;

        if (Strings.isNullOrEmpty(s.getName())) {
            errors.rejectValue("name", "config-component.error.name.empty");
        }
        if (s.getLimitedTo() < 1 || s.getLimitedTo() > Search.LIMIT_MAX) {
            errors.rejectValue("limitedTo", "search.error.limited-to.invalid");
        }
    }
}
