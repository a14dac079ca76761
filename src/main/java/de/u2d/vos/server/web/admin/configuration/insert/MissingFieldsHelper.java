/*
 * Builds HTML popover text from missing insert fields: one "[id] name" entry per field, ordered by
 * that id and joined with "<br/>" line breaks.
 */
package de.u2d.vos.server.web.admin.configuration.insert;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public abstract class MissingFieldsHelper {

    public static String createMissingFieldsPopoverContent(List<InsertField> missingFields) {
        // A null list and an empty list both give an empty string, so callers can always render
        // the result.
        if (missingFields == null || missingFields.isEmpty()) {
            return "";
        }

        return missingFields.stream()
                .sorted(Comparator.comparing(InsertField::getVentariId))
                .map(mf -> "[" + mf.getVentariId() + "] " + mf.getName())
                .collect(Collectors.joining("<br/>"));
    }
}
