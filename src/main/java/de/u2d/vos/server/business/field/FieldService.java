/*
 * Manages fields and their groups per event. It runs cascading deletes that first clear or remove
 * the references held by the injected configuration repositories, then delete the fields and
 * finally the groups. It also looks fields up by id, by ventari id or by event, returns sorted
 * group lists, steps a toggle field through its subelements and builds a token-to-label map. The
 * class-level transaction means a runtime failure part-way through a delete also rolls back the
 * reference cleanup already done.
 */
package de.u2d.vos.server.business.field;

import de.u2d.vos.server.business.BusinessException;
import de.u2d.vos.server.business.accreditation.AccreditationScanRepo;
import de.u2d.vos.server.business.bcr.BCRConfigFieldRepo;
import de.u2d.vos.server.business.condition.ConditionFieldRepo;
import de.u2d.vos.server.business.configuration.ConfigurationRepo;
import de.u2d.vos.server.business.creation.CreationFieldRepo;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.impact.ImpactFieldRepo;
import de.u2d.vos.server.business.leadmanagement.LeadFieldRepo;
import de.u2d.vos.server.business.leadmanagement.LeadManagementRepo;
import de.u2d.vos.server.business.notification.NotificationFieldRepo;
import de.u2d.vos.server.business.participant.ParticipantConfigFieldRepo;
import de.u2d.vos.server.business.phone.PhoneConfigRepo;
import de.u2d.vos.server.business.print.CardPrintConfigRepo;
import de.u2d.vos.server.business.quicksearch.QuickSearchFieldRepo;
import de.u2d.vos.server.business.search.SearchFieldRepo;
import de.u2d.vos.server.business.sms.SMSConfigRepo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class FieldService {

    /**
     * Apart from fieldRepo and groupRepo, the repositories used here serve the reference cleanup
     * in deleteFields.
     */
    @Autowired
    FieldRepo fieldRepo;
    @Autowired
    GroupRepo groupRepo;
    @Autowired
    ConfigurationRepo configurationRepo;
    @Autowired
    ConditionFieldRepo conditionFieldRepo;
    @Autowired
    ImpactFieldRepo impactFieldRepo;
    @Autowired
    ParticipantConfigFieldRepo participantConfigFieldRepo;
    @Autowired
    AccreditationScanRepo accreditationScanRepo;
    @Autowired
    CreationFieldRepo creationFieldRepo;
    @Autowired
    SearchFieldRepo searchFieldRepo;
    @Autowired
    LeadManagementRepo leadManagementRepo;
    @Autowired
    LeadFieldRepo leadFieldRepo;
    @Autowired
    QuickSearchFieldRepo quickSearchFieldRepo;
    @Autowired
    NotificationFieldRepo notificationFieldRepo;
    @Autowired
    CardPrintConfigRepo cardPrintConfigRepo;
    @Autowired
    PhoneConfigRepo phoneConfigRepo;
    @Autowired
    SMSConfigRepo smsConfigRepo;
    @Autowired
    BCRConfigFieldRepo bcrConfigFieldRepo;

    /**
     * Deletes every group of the event, together with its fields, through deleteGroups.
     */
    public void deleteGroupsToEvent(Event event) {
        deleteGroups(groupRepo.getByEvent(event));
    }

    /**
     * Each group's fields and their references are removed before the group row itself.
     */
    public void deleteGroups(Collection<Group> groups) {
        groups.forEach(g -> {
            // delete fields of group
            deleteFields(g.getFields());
            // delete group
            groupRepo.delete(g);
        });
    }

    /**
     * For each field, nullable references are set to null and saved, phone and SMS configs drop
     * the field from their field collections, and rows in the assignment tables are deleted. Only
     * after every field is processed are the fields deleted in one call, so no processed reference
     * still points at them.
     */
    public void deleteFields(Collection<Field> fields) {
        // Iterate over all fields and delete them
        fields.forEach(f -> {

            // delete references in cardprintconfig
            cardPrintConfigRepo.findByFieldCardId(f).forEach(pc -> {
                pc.setFieldCardId(null);
                cardPrintConfigRepo.save(pc);
            });

            conditionFieldRepo.deleteByIdField(f);

            // delete references in impact
            impactFieldRepo.findByTimeTrack1(f).forEach(imf -> {
                imf.setTimeTrack1(null);
                impactFieldRepo.save(imf);
            });
            impactFieldRepo.findByTimeTrack2(f).forEach(imf -> {
                imf.setTimeTrack2(null);
                impactFieldRepo.save(imf);
            });
            impactFieldRepo.deleteByIdField(f);

            participantConfigFieldRepo.deleteByIdField(f);
            accreditationScanRepo.deleteByIdField(f);

            creationFieldRepo.deleteByIdField(f);
            searchFieldRepo.deleteByIdField(f);

            leadFieldRepo.deleteByIdField(f);
            quickSearchFieldRepo.deleteByIdField(f);
            notificationFieldRepo.deleteByIdField(f);
            // The config itself is kept; only its link to this field is removed before saving.
            phoneConfigRepo.findByFields(f).forEach(p -> {
                p.getFields().remove(f);
                phoneConfigRepo.save(p);
            });

            smsConfigRepo.findByFields(f).forEach(s -> {
                s.getFields().remove(f);
                smsConfigRepo.save(s);
            });
            
            bcrConfigFieldRepo.deleteByIdField(f);

        });

        // delete fields
        fieldRepo.deleteAll(fields);
    }

    /**
     * A missing row raises a BusinessException with key field.not-found and the id as its
     * argument, rather than returning null.
     */
    public Field getFieldById(long id) {
        Optional<Field> opt = fieldRepo.findById(id);
        if (!opt.isPresent()) {
            throw new BusinessException("field.not-found").addMessageArgument(id);
        }
        return opt.get();
    }
    
    /**
     * Ids without a row are skipped, so the list can be shorter than the input.
     */
    public List<Field> getFieldsByIds(Iterable<Long> ids){
        List<Field> list = new ArrayList<>();
        fieldRepo.findAllById(ids).forEach(list::add);
        return list;
    }

    /**
     * Looks up the field with ventari id -3 among the event's groups; as a single-result derived
     * query it gives null when nothing matches.
     */
    public Field getBarcodeField(Event event) {
        return fieldRepo.getByVentariIdAndGroupEvent(-3, event);
    }

    /**
     * Flattens the fields of all the event's groups into a set, so duplicates by the field's
     * equals collapse.
     */
    public Set<Field> getFieldsToEvent(Event event){
        return groupRepo.getByEvent(event).stream().flatMap(g -> g.getFields().stream()).collect(Collectors.toSet());
    }
    
    /**
     * Sorts ascending by the group's sort value; List.sort is stable, so groups with equal sort
     * keep repository order.
     */
    public List<Group> getGroupsToEvent(Integer eventId) {
        List<Group> groups = groupRepo.getByEventId(eventId);
        groups.sort(new Comparator<Group>() {
                @Override
                public int compare(Group g1, Group g2) {
                            if (g1.getSort() > g2.getSort()) {
                                return 1;
                            } else if (g1.getSort() < g2.getSort()) {
                                return -1;
                            } else {
                                return 0;
                            }
                }
        });
        return groups;
    }

    /**
     * Same ordering as the id-based overload, but queried by the event entity.
     */
    public List<Group> getGroupsToEvent(Event event) {
        List<Group> groups = groupRepo.getByEvent(event);
        groups.sort(new Comparator<Group>() {
                @Override
                public int compare(Group g1, Group g2) {
                            if (g1.getSort() > g2.getSort()) {
                                return 1;
                            } else if (g1.getSort() < g2.getSort()) {
                                return -1;
                            } else {
                                return 0;
                            }
                }
        });
        return groups;
    }
    
    /**
     * Returns the ventari id of the element after the current one, as a string, stepping through
     * the field's elements in sort order.
     */
    public String getToggleValue(String currentValue, Field field) {
        List<Subelement> elements = field.getElements();
        if (elements.isEmpty()) {
            return "";
        } else {
            // Sorting mutates the field's own element list; sorts 3 and 1 compare as 2, so the
            // element with sort 1 comes first.
            elements.sort((o1, o2) -> o1.getSort()-o2.getSort());
            // A null or blank value, or the text "null", starts the cycle at the first element.
            if (currentValue == null || currentValue.trim().isEmpty() || currentValue.equalsIgnoreCase("null")) {
                return String.valueOf(elements.get(0).getVentariId());
            }
            // With ids 10, 20, 30: current 10 gives 20, and 30 wraps to 10. A single matching
            // element gives an empty string, as does a value matching no element.
            for (int i = 0; i < elements.size(); i++) {
                if (String.valueOf(elements.get(i).getVentariId()).equals(currentValue)) {
                    if (i + 1 < elements.size()) {
                        return String.valueOf(elements.get(i + 1).getVentariId());
                    } else if (i > 0) {
                        return String.valueOf(elements.get(0).getVentariId());
                    } else {
                        return "";
                    }
                }
            }
            return "";
        }
    }       
    /**
     * Uses the labels in the given language for all fields of the event.
     */
    public FieldTokenMap getFieldTokenMap(Event event, String language) {
        return new FieldTokenMap(getFieldsToEvent(event), language);
    }
}
