/*
 * Transactional service that reads, saves, deletes, copies and clones LeadManagement entities with
 * their LeadField rows, Impact and BCRConfig. Saving stores the lead with an empty field list
 * first, then saves each LeadField with its key pointing at the saved lead and adds it back.
 * Deleting runs the other way: configurations and the impact are detached and lead fields removed
 * before the lead. Copy and clone both start from LeadManagement's copy constructor.
 */
package de.u2d.vos.server.business.leadmanagement;

import de.u2d.vos.server.business.bcr.BCRConfig;
import de.u2d.vos.server.business.bcr.BCRConfigService;
import de.u2d.vos.server.business.configuration.ConfigurationRepo;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.impact.ImpactField;
import de.u2d.vos.server.business.impact.ImpactService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.persistence.EntityNotFoundException;
import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Transactional
public class LeadManagementService {

    @Autowired
    ImpactService impactSrvc;

    @Autowired
    LeadManagementRepo leadManagementRp;

    @Autowired
    LeadFieldRepo leadFieldRp;

    @Autowired
    ConfigurationRepo configurationRp;

    @Autowired
    BCRConfigService bcrConfigSrvc;

    public Optional<LeadManagement> getLeadManagement(int id) {
        return leadManagementRp.findById(id);
    }

    public List<LeadManagement> getLeadManagementsToEvent(int eventId) {
        return leadManagementRp.findByEventId(eventId);
    }

    public void deleteLeadManagement(int leadManagementId) {
        // Throws NoSuchElementException if no lead has this id.
        LeadManagement lm = leadManagementRp.findById(leadManagementId).get();
        // Configurations referencing this lead are unlinked and saved first, so none still points
        // at the deleted row.
        configurationRp.findByLeadManagement(lm).forEach(c -> {
            c.setLeadManagement(null);
            configurationRp.save(c);
        });
        if (lm.getImpact() != null) {
            int deleteId = lm.getImpact().getId();
            lm.setImpact(null);
            impactSrvc.deleteImpact(deleteId);
        }
        // Lead field keys reference the lead, so these rows go before the lead itself.
        leadFieldRp.deleteAll(lm.getFields());
        leadManagementRp.delete(lm);
    }

    public void deleteLeadManagementsToEvent(Event event) {
        leadManagementRp.findByEventId(event.getId()).forEach(lm -> deleteLeadManagement(lm.getId()));
    }

    public LeadManagement saveLeadManagement(LeadManagement lead) {
        // Three cases: an impact with fields is saved and replaced by the stored instance; a
        // stored impact without fields is detached and deleted; an unsaved empty impact is just
        // dropped.
        if (lead.getImpact() != null) {
            if (lead.getImpact().hasFields()) {
                lead.setImpact(impactSrvc.saveImpact(lead.getImpact()));
            } else if (lead.getImpact().getId() != null) {
                int deleteId = lead.getImpact().getId();
                lead.setImpact(null);
                impactSrvc.deleteImpact(deleteId);
            } else {
                lead.setImpact(null);
            }
        }
        // Snapshot of the fields to keep, taken before the list is cleared below.
        List<LeadField> fields = new ArrayList<>(lead.getFields());

        if (lead.getId() != null) {
            // Deletes stored rows whose key is absent from the snapshot. Example: the database has
            // (L, A) and (L, B), the list holds (L, B) and (L, C); (L, A) is deleted, and B and C
            // are saved below.
            leadFieldRp.getAllByIdLeadId(lead.getId()).forEach(lfDB -> {
                if (!fields.contains(lfDB))
                    leadFieldRp.delete(lfDB);
            });
        }

        lead.getFields().clear();
        // For a new lead the returned instance carries the generated id the LeadField keys need,
        // which is why the keys are pointed at it.
        LeadManagement savedLead = leadManagementRp.save(lead);
        fields.forEach(lf -> {
            lf.getId().setLead(savedLead);
            leadFieldRp.save(lf);
            savedLead.getFields().add(lf);
        });
        return savedLead;
    }

    public LeadManagement copyLeadManagement(LeadManagement leadManagement, boolean changeFields, Map<Integer, Field> availableFields) {
        LeadManagement copy = new LeadManagement(leadManagement);
        copy.setId(null);
        if (copy.getImpact() != null)
            copy.getImpact().setId(null);
        // Remaps lead fields and impact fields by ventari id through availableFields and leaves
        // out those with no entry; without changeFields the copy keeps the source's fields.
        // Example: source fields with ventari ids 7 and 9 and a map holding only 7 give a copy
        // with one field, the map's 7.
        if (changeFields) {
            // A missing key sets the card field to null. The BCRConfig changed here is a copy of
            // the source's, so the source keeps its card field.
            if (leadManagement.getBcrConfig() != null && leadManagement.getBcrConfig().getCardField() != null) {
                copy.setBcrConfig(bcrConfigSrvc.copyBCRConfig(leadManagement.getBcrConfig(), true, availableFields));
                copy.getBcrConfig().setCardField(
                        availableFields.get(leadManagement.getBcrConfig().getCardField().getVentariId()));
            }

            copy.getFields().clear();
            for (LeadField lf : leadManagement.getFields()) {
                int ventariId = lf.getId().getField().getVentariId();
                if (availableFields.containsKey(ventariId)) {
                    LeadField lfCopy = new LeadField(lf);
                    lfCopy.getId().setField(availableFields.get(ventariId));
                    copy.getFields().add(lfCopy);
                }
            }

            if (leadManagement.getImpact() != null) {
                copy.getImpact().getFields().clear();
                for (ImpactField imf : leadManagement.getImpact().getFields()) {
                    int ventariId = imf.getId().getField().getVentariId();
                    if (availableFields.containsKey(ventariId)) {
                        ImpactField imfCopy = new ImpactField(imf);
                        imfCopy.getId().setField(availableFields.get(ventariId));
                        // Time track fields go through the same map; a missing key leaves them
                        // null.
                        imfCopy.setTimeTrack1(imf.getTimeTrack1() == null ? null : availableFields.get(imf.getTimeTrack1().getVentariId()));
                        imfCopy.setTimeTrack2(imf.getTimeTrack2() == null ? null : availableFields.get(imf.getTimeTrack2().getVentariId()));
                        copy.getImpact().getFields().add(imfCopy);
                    }
                }
            }
        }

        return saveLeadManagement(copy);
    }

    public LeadManagement cloneToEvent(Integer id, Event event, Collection<Field> eventFields, Map<Integer, BCRConfig> bcrConfigs) {
        LeadManagement original = getLeadManagement(id).orElseThrow(() -> new EntityNotFoundException());
        LeadManagement cloned = new LeadManagement(original);
        cloned.setId(null);
        cloned.setEvent(event);
        cloned.setOriginalId(id);
        cloned.setImpact(impactSrvc.cloneToEvent(original.getImpact(), event, eventFields));
        cloned.getFields().clear();
        cloned.setBcrConfig(null);

        // The BCRConfig is looked up in bcrConfigs by the source config's id; without a match the
        // clone has none.
        if (original.getBcrConfig() != null && bcrConfigs != null &&
                bcrConfigs.containsKey(original.getBcrConfig().getId())) {
            cloned.setBcrConfig(bcrConfigs.get(original.getBcrConfig().getId()));
        }

        // Saved before the fields so their keys can point at the stored clone.
        LeadManagement saved = leadManagementRp.save(cloned);

        original.getFields().forEach(of -> {
            // Each source field is matched to an event field with the same ventari id; fields
            // without a match are not cloned.
            eventFields.stream().filter(ef -> ef.getVentariId() == of.getField().getVentariId())
                    .findAny().ifPresent(ef -> {
                        LeadField clonedField = new LeadField(of);
                        clonedField.setId(new LeadFieldId(saved, ef));
                        clonedField = leadFieldRp.save(clonedField);
                        saved.getFields().add(clonedField);
                    });
        });

        return saved;
    }

}
