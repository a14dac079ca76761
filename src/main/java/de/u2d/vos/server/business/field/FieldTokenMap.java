/*
 * Maps each field token to a lookup from subelement ventari id to that element's name in one
 * language. It turns stored element values, either single ids or comma-separated id lists, into
 * display text. Unknown tokens, unknown ids and null values pass through unchanged.
 */
package de.u2d.vos.server.business.field;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class FieldTokenMap extends HashMap<String, Map<String, String>>{
    private static final long serialVersionUID = 2L;

    public FieldTokenMap() {
    }

    public FieldTokenMap(Collection<Field> fields, String lang) {
        this();
        // A later field with the same token replaces an earlier one; Collectors.toMap rejects
        // duplicate ventari ids within a field and null names.
        fields.forEach(f -> put(f.getToken(), 
                f.getElements().stream().collect(Collectors.toMap(e -> String.valueOf(e.getVentariId()), e -> e.getName().get(lang)))));
    }

    /**
     * Callers must have checked that the token exists; an id with no entry is returned as it is.
     */
    private String getSimpleValue(String token, String elementValue) {
        if (get(token).containsKey(elementValue)) {
            String val = get(token).get(elementValue);
            return val==null?elementValue:val;
        } else {
            return elementValue;
        }
        
    }
    
    public String getValue(String token, String elementValue) {
        if (containsKey(token) && elementValue != null) {
            // Only digits and commas count as multiselect: "3,7" with labels A and B becomes "A,
            // B", and a lone "3" gives "A".
            if (elementValue.matches("^[0-9,]+$")) {
                // multiselect
                StringBuilder sbValue = new StringBuilder();
                String[] splittedElementValue = elementValue.split(",");
                for (int i = 0; i < splittedElementValue.length; ++i) {
                    sbValue.append(getSimpleValue(token, splittedElementValue[i]));
                    if (i < splittedElementValue.length-1) {
                        sbValue.append(", ");
                    }
                }
                return sbValue.toString();
            } else {
                return getSimpleValue(token, elementValue);
            }
        } else {
            return elementValue;
        }
    }
}
