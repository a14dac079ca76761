/*
 * Records the field ids of a set of assignments and leaves to subclasses which fields are
 * permitted, so a group can be checked for any permitted field.
 */
package de.u2d.vos.server.business.field;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public abstract class FieldListHelper<T extends FieldAssignment> {

    /**
     * Stays null until setFieldIds runs, so isFieldPresent must only be called after it.
     */
    private List<Long> fieldIds;

    public void setFieldIds(Collection<T> list) {
        fieldIds = list.stream().map(e -> e.getField().getId()).collect(Collectors.toList());
    }

    public abstract boolean isFieldPermitted(Field field);

    public boolean isFieldPresent(long fieldId) {
        return fieldIds.contains(fieldId);
    }

    /**
     * A null group, a null field list or an empty list all give false.
     */
    public boolean hasGroupPermittedFields(Group group) {
        if (group != null && group.getFields() != null) {
            return group.getFields().stream().anyMatch(f -> isFieldPermitted(f));
        }
        return false;
    }

}
