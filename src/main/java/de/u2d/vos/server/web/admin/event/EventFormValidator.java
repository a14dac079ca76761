/*
 * Checks an EventForm's Event for required data and records each failure as a field error on its
 * nested path, so the entity template can show it beside the matching input.
 */
package de.u2d.vos.server.web.admin.event;

import com.google.common.base.Strings;

import de.u2d.vos.server.business.event.Event;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component 
public class EventFormValidator implements Validator {
    
    public boolean supports(Class<?> clazz) {
        return Event.class.equals(clazz); 
    }

    /**
     * EventPage calls this directly with the bound form before saving. All three checks run, so
     * several errors can be reported at once. A ventariId of 0 or less counts as missing.
     */
    public void validate(Object object, Errors errors) {
        Event event = ((EventForm)object).getEvent();
        
        if (event.getSystem() == null) {
            errors.rejectValue("event.system", "event.error.system.empty");
        }
        if (Strings.isNullOrEmpty(event.getName())) {
            errors.rejectValue("event.name", "event.error.name.empty");
        }
        if (event.getVentariId() < 1) {
            errors.rejectValue("event.ventariId", "event.error.ventari-id.empty");
        }
    }
}
