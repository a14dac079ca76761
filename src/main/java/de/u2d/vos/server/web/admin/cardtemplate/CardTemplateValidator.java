/*
 * Spring Validator for CardTemplate that rejects a missing name; TemplatePage calls it directly
 * before every save.
 */
package de.u2d.vos.server.web.admin.cardtemplate;

import com.google.common.base.Strings;

import de.u2d.vos.server.business.cardtemplate.CardTemplate;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class CardTemplateValidator implements Validator {

    @Override
    public boolean supports(Class<?> clazz) {
        // Exact class match, so subclasses of CardTemplate are not supported.
        return CardTemplate.class.equals(clazz);
    }

    @Override
    public void validate(Object object, Errors errors)
    {
        CardTemplate template = (CardTemplate) object;

        // Null and empty names are rejected, but a name of only spaces passes.
        if( Strings.isNullOrEmpty(template.getName()) )
            errors.rejectValue("name", "cardtemplate.error.name.empty");
    }

}
