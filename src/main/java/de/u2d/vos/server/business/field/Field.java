/*
 * JPA entity describing one input field of an event group, with its type, translated label, limits
 * and ordered options. Group lists its fields sorted by sort, and each field holds its Subelement
 * options through the reference on the option side. convertValue turns admin input into the stored
 * text form and uses isType to detect DATE fields.
 */
package de.u2d.vos.server.business.field;

import de.u2d.vos.server.business.Translation;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.SequenceGenerator;

/**
 * Field of an event as read from Ventari (VentariService), where the participant value is kept
 * under the token. Special fields have a negative ventariId: -1 status, -2 participant id,
 * -3 barcode.
 */
@Entity
@SequenceGenerator(name = "field_generator", sequenceName = "field_seq", allocationSize = 1)
public class Field implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A primitive long, so an unsaved field has id 0 rather than null.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "field_generator")
    private long id;

    @ManyToOne
    private Group group;

    private int ventariId;

    private String token;

    @Embedded
    private Translation name;

    @Enumerated(EnumType.STRING)
    private FieldType type;

    private int length;

    private boolean required;

    private String validationRegEx;

    /**
     * Position of the field inside its group; Group orders its field list by this column.
     */
    private int sort;

    /**
     * The options of SELECT, RADIO and CHECKBOX fields; saved and removed together with the field.
     */
    @OneToMany(mappedBy = "field", cascade = CascadeType.ALL, orphanRemoval = true)
    @OrderBy("sort")
    private List<Subelement> elements = new ArrayList<>();

    public Field() {
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        Field other = (Field) obj;
        // Because the id defaults to 0, any two unsaved fields compare equal.
        return id == other.id;
    }

    /**
     * True when the field's type is one of the given types, e.g. isType(SELECT, RADIO) for a RADIO
     * field; with no arguments, or with a null type that is not listed, the result is false.
     */
    public boolean isType(FieldType... types) {
        return Arrays.asList(types).contains(type);
    }

    public boolean hasElements() {
        return !elements.isEmpty();
    }

    /**
     * Only appends to the list; Subelement.field is the owning side, so the element's field must
     * be set too or its link is not stored.
     */
    public void addElement(Subelement element) {
        elements.add(element);
    }

    /**
     * Converts a value as entered in the admin pages into the form Ventari keeps: a DATE value
     * "yyyy-MM-dd" becomes "dd.MM.yyyy", e.g. "2024-03-01" gives "01.03.2024". Other values, and
     * text that does not parse, are returned unchanged.
     */
    public String convertValue(String value) {
        if (value != null && isType(FieldType.DATE)) {
            try {
                // New formatters are built on each call because SimpleDateFormat is not
                // thread-safe. Parsing is lenient and stops at the first unmatched character, so
                // "2024-13-01" gives "01.01.2025" and "2024-03-01T10:00" gives "01.03.2024".
                return new SimpleDateFormat("dd.MM.yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(value));
            } catch (ParseException e) {
                // An already converted value such as "01.03.2024" fails the yyyy-MM-dd pattern and
                // is passed through, so converting twice is harmless.
                return value;
            }
        }
        return value;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public int getVentariId() {
        return ventariId;
    }

    public void setVentariId(int ventariId) {
        this.ventariId = ventariId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Translation getName() {
        return name;
    }

    public void setName(Translation name) {
        this.name = name;
    }

    public FieldType getType() {
        return type;
    }

    public void setType(FieldType type) {
        this.type = type;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getValidationRegEx() {
        return validationRegEx;
    }

    public void setValidationRegEx(String validationRegEx) {
        this.validationRegEx = validationRegEx;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public List<Subelement> getElements() {
        return elements;
    }

    public void setElements(List<Subelement> elements) {
        this.elements = elements;
    }
}
