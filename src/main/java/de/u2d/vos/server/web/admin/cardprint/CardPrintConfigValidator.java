/*
 * Spring Validator for CardPrintConfig that rejects a missing name; CardPrintPage calls it
 * directly before every save.
 */
package de.u2d.vos.server.web.admin.cardprint;

import com.google.common.base.Strings;

import de.u2d.vos.server.business.print.CardPrintConfig;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class CardPrintConfigValidator implements Validator {

    @Override
    public boolean supports(Class<?> clazz) {
        // Exact class match, so subclasses of CardPrintConfig are not supported.
        return CardPrintConfig.class.equals(clazz);
    }

    @Override
    public void validate(Object object, Errors errors)
    {
        CardPrintConfig cpc = (CardPrintConfig) object;

        // Null and empty names are rejected, but a name of only spaces passes.
        if( Strings.isNullOrEmpty(cpc.getName()) )
            errors.rejectValue("name", "config-component.error.name.empty");
    }

}
