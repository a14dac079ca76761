/*
 * Rejects a QuickSearch whose name is null or empty, using the shared config-component error code;
 * a name of only spaces passes. supports matches only the exact QuickSearch class.
 */
package de.u2d.vos.server.web.admin.quicksearch;

import com.google.common.base.Strings;

import de.u2d.vos.server.business.quicksearch.QuickSearch;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class QuickSearchValidator implements Validator {

	@Override
	public boolean supports(Class<?> clazz) {
		return QuickSearch.class.equals(clazz);
	}

	@Override
	public void validate(Object object, Errors errors) {
		QuickSearch qs = (QuickSearch) object;
		
		if(Strings.isNullOrEmpty(qs.getName())) {
			errors.rejectValue("name", "config-component.error.name.empty");
		}
	}

}
