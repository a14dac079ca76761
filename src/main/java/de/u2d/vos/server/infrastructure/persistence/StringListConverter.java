package de.u2d.vos.server.infrastructure.persistence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Stores a list of strings as one comma-separated column. A null or empty column reads as an empty
 * list.
 */
@Converter
public class StringListConverter implements AttributeConverter<List<String>, String> {

    private static final String SEPARATOR = ",";

    @Override
    public String convertToDatabaseColumn(final List<String> list) {
        return list == null ? null : String.join(SEPARATOR, list);
    }

    @Override
    public List<String> convertToEntityAttribute(final String column) {
        if (column == null || column.isEmpty()) return new ArrayList<>();
        return new ArrayList<>(Arrays.asList(column.split(SEPARATOR, -1)));
    }
}
