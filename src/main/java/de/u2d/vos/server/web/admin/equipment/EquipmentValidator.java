/*
 * Validator shared by the phone and printer pages that checks the two required text properties of
 * Equipment. Each missing value adds its own field error, so both problems can be reported in one
 * pass.
 */
package de.u2d.vos.server.web.admin.equipment;

import com.google.common.base.Strings;

import de.u2d.vos.server.business.equipment.Equipment;

import org.springframework.stereotype.Component;
import org.springframework.validation.Errors;
import org.springframework.validation.Validator;

@Component
public class EquipmentValidator implements Validator {

    @Override
    public boolean supports(Class<?> clazz) {
        return Equipment.class.equals(clazz);
    }

    @Override
    public void validate(Object object, Errors errors) {
        Equipment equipment = (Equipment) object;

        if (Strings.isNullOrEmpty(equipment.getName()))
            errors.rejectValue("name", "equipment.error.name.empty");

        // The systemName error uses the device message key. As with the name, a value of only
        // whitespace passes.
        if (Strings.isNullOrEmpty(equipment.getSystemName()))
            errors.rejectValue("systemName", "equipment.error.device.empty");
    }
}
