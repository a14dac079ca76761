package de.u2d.vos.server.infrastructure.persistence;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.AttributeConverter;
import javax.persistence.Converter;

/**
 * Stores a list of integers as one comma-separated column, e.g. [1, 5] as "1,5". A null or empty
 * column reads as an empty list.
 */
@Converter
public class IntegerListConverter implements AttributeConverter<List<Integer>, String> {

    private static final String SEPARATOR = ",";

    @Override
    public String convertToDatabaseColumn(final List<Integer> list) {
        return list == null ? null : list.stream().map(String::valueOf).collect(Collectors.joining(SEPARATOR));
    }

    @Override
    public List<Integer> convertToEntityAttribute(final String column) {
        final List<Integer> result = new ArrayList<>();
        if (column == null || column.isEmpty()) return result;
        for (String s : column.split(SEPARATOR)) {
            result.add(Integer.valueOf(s));
        }
        return result;
    }
}
