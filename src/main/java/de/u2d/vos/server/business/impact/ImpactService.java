/*
 * ImpactService persists impacts with their rows and turns an impact into concrete values per
 * field. getImpactValues walks the rows in list order and maps each field id to a string chosen by
 * the row's value type. It writes each result back into the caller's data under the field token,
 * so later rows, such as time tracking, see earlier results. cloneToEvent copies an impact onto an
 * event's fields, matched by ventari id.
 */
package de.u2d.vos.server.business.impact;

import de.u2d.vos.server.business.ValueType;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.field.FieldType;
import de.u2d.vos.server.business.field.Subelement;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ImpactService {

    @Autowired
    FieldService fieldSrvc;

    @Autowired
    ImpactRepo impactRp;

    @Autowired
    ImpactFieldRepo impactFieldRp;

    /**
     * This throws NoSuchElementException if no impact has this id. Rows are deleted before the
     * impact because their keys reference it.
     */
    public void deleteImpact(int impactId) {
        Impact i = impactRp.findById(impactId).get();

        impactFieldRp.deleteAll(i.getFields());
        impactRp.delete(i);
    }

    public Impact saveImpact(Impact impact) {
        // The rows are held aside and the list emptied, so the impact is saved alone first and a
        // new impact has its id before any row key references it.
        List<ImpactField> fields = new ArrayList<>(impact.getFields());
        impact.getFields().clear();
        // After the save, contains compares rows by key, so a stored row is deleted when its field
        // is no longer in the held list.
        Impact savedImpact = impactRp.save(impact);

        // delete
        impactFieldRp.findByIdImpact(savedImpact).stream().filter(imf -> !fields.contains(imf)).forEach(imf -> impactFieldRp.delete(imf));

        // add
        fields.forEach(imf -> {
            // Keys are re-pointed at the returned instance, which CrudRepository.save may return
            // in place of the argument.
            imf.getId().setImpact(savedImpact);
            impactFieldRp.save(imf);
            savedImpact.getFields().add(imf);
        });

        return savedImpact;
    }

    public Map<Long, String> getImpactValues(Integer impactId, String user, Optional<Map<String, String>> data) {
        return getImpactValues(impactRp.findById(impactId).get(), user, data);
    }

    /**
     * The formats are created per call because SimpleDateFormat is not thread-safe. When data is
     * present, its map must be mutable, since it is written to.
     */
    public Map<Long, String> getImpactValues(Impact impact, String user, Optional<Map<String, String>> data) {
        Map<Long, String> result = new HashMap<>();
        SimpleDateFormat dfComplete = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        SimpleDateFormat dfTime = new SimpleDateFormat("HH:mm");
        SimpleDateFormat dfDate = new SimpleDateFormat("dd.MM.yyyy");
        SimpleDateFormat dfDateDB = new SimpleDateFormat("yyyy-MM-dd");
        for (ImpactField imf : impact.getFields()) {
            Field field = imf.getId().getField();
            String token = field.getToken();
            String value = "";

            switch(imf.getValueType()) {
                case TIME:
                    // These branches use the current time: HH:mm for TIME fields, dd.MM.yyyy for
                    // DATE fields, and dd.MM.yyyy HH:mm:ss otherwise.
                    if (field.isType(FieldType.TIME))
                        value = dfTime.format(new Date());
                    else if (field.isType(FieldType.DATE))
                        value = dfDate.format(new Date());
                    else
                        value = dfComplete.format(new Date());
                    break;
                case TOGGLE:
                    // The submitted value for the token, possibly null, is handed to FieldService.
                    if (data.isPresent())
                        value = fieldSrvc.getToggleValue(data.get().get(token), field);
                    else // without data, the first element is used as default value
                        value = field.getElements() != null && !field.getElements().isEmpty() ? String.valueOf(field.getElements().get(0).getVentariId()) : "";
                    break;
                case USER:
                    value = user;
                    break;
                case TIMETRACKING:
                    // Without data or without both source fields, continue skips the row, so there
                    // is no result entry and no write into data.
                    if(data.isPresent() && imf.isTimeTracking())
                        value = calcTimeTrackingValue(imf, data.get(), dfComplete);
                    else
                        continue;
                    break;
                case VALUE:
                default:
                    // Stored date values use yyyy-MM-dd and are returned as dd.MM.yyyy.
                    // Unparseable text and an unset value are passed through unchanged.
                    if(imf.getValueType().equals(ValueType.VALUE) && field.isType(FieldType.DATE) && imf.getValue() != null) {
                        try {
                            value = dfDate.format(dfDateDB.parse(imf.getValue()));
                        } catch (ParseException e) {
                            value = imf.getValue();
                        }
                    } else {
                        value = imf.getValue();
                    }

                    break;
            }

            result.put(imf.getId().getField().getId(), value);

            if(data.isPresent())
                data.get().put(token, value);
        }

        return result;
    }

    /**
     * Adds the minutes from track2 to track1 onto the field's current number. For example, if
     * track1 is 90 minutes after track2 and the field value is "30", the result is "120". If the
     * value is empty or non-digit, such as "-5", the result is "90". A missing or unparseable date
     * makes the difference 0. Conversion truncates, so 89.5 minutes counts as 89.
     */
    private String calcTimeTrackingValue(ImpactField imf, Map<String, String> data, SimpleDateFormat dateFormat) {
        Optional<Date> dateMinuend = parseDate(dateFormat, data.get(imf.getTimeTrack1().getToken()));
        Optional<Date> dateSubtrahend = parseDate(dateFormat, data.get(imf.getTimeTrack2().getToken()));

        long diffInMinutes = 0;
        if(dateMinuend.isPresent() && dateSubtrahend.isPresent())
            diffInMinutes = TimeUnit.MINUTES.convert(dateMinuend.get().getTime() - dateSubtrahend.get().getTime(), TimeUnit.MILLISECONDS);

        String fieldValue = data.get(imf.getField().getToken());
        // A digit string beyond the long range makes Long.valueOf throw NumberFormatException.
        if(fieldValue == null || fieldValue.trim().isEmpty() || !fieldValue.chars().allMatch(Character::isDigit))
            return String.valueOf(diffInMinutes);
        else
            return String.valueOf(Long.valueOf(fieldValue) + diffInMinutes);
    }

    private Optional<Date> parseDate(SimpleDateFormat dateFormat, String stringValue) {
        if(stringValue == null || stringValue.trim().isEmpty())
            return Optional.empty();
        else {
            try {
                return Optional.of(dateFormat.parse(stringValue));
            } catch(ParseException e) {
                return Optional.empty();
            }
        }
    }

    /**
     * Returns null for a null impact. The empty impact is saved first so the copied keys have an
     * id to reference. Fields with no event field of the same ventari id are dropped, and time
     * tracking fields are swapped for the event fields of the same ventari id.
     */
    public Impact cloneToEvent(Impact impact, Event event, Collection<Field> eventFields) {
        if(impact == null)
            return null;

        Impact cloned = impactRp.save(new Impact());

        // findAny takes any one of several event fields that share a ventari id.
        impact.getFields().forEach(imf -> eventFields.stream().filter(ef -> ef.getVentariId() == imf.getField().getVentariId()).findAny().ifPresent(ef -> {
            ImpactField clonedField = new ImpactField(imf);
            clonedField.setId(new ImpactFieldId(cloned, ef));
            // A time-tracking source with no matching event field becomes null, so the clone's
            // isTimeTracking is then false.
            clonedField.setTimeTrack1(imf.getTimeTrack1() == null ? null : eventFields.stream().filter(tf -> tf.getVentariId() == imf.getTimeTrack1().getVentariId()).findAny().orElse(null));
            clonedField.setTimeTrack2(imf.getTimeTrack2() == null ? null : eventFields.stream().filter(tf -> tf.getVentariId() == imf.getTimeTrack2().getVentariId()).findAny().orElse(null));
            clonedField = impactFieldRp.save(clonedField);

            cloned.getFields().add(clonedField);
        }));

        return cloned;
    }
}
