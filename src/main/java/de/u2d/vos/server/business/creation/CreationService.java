/*
 * Reads, deletes, saves, copies and clones creations inside transactions, keeping stored
 * assignment rows in line with each creation's list. saveCreation stores the creation first and
 * then each assignment pointed at the stored instance; copyCreation builds on it, while
 * cloneToEvent saves the clone and its assignments itself.
 */
package de.u2d.vos.server.business.creation;

import de.u2d.vos.server.business.bcr.BCRConfig;
import de.u2d.vos.server.business.configuration.ConfigurationRepo;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.field.Field;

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
public class CreationService {

    // Tables

    @Autowired
    CreationRepo creationRp;

    @Autowired
    CreationFieldRepo creationFieldRp;

    @Autowired
    ConfigurationRepo configurationRp;

    // Operationen ******************************************************************************

    public Optional<Creation> getCreation(int id) {
        return creationRp.findById(id);
    }

    public List<Creation> getCreationsToEvent(int eventId) {
        return creationRp.findByEventId(eventId);
    }

    public void deleteCreation(int creationId) {
        // Optional.get throws NoSuchElementException when no creation has this id.
        Creation creation = creationRp.findById(creationId).get();

        // Referring configurations are detached first, then assignments deleted, then the
        // creation, so no remaining row points at a deleted one.
        configurationRp.findByCreation(creation).forEach(c -> {
            c.setCreation(null);
            configurationRp.save(c);
        });

        creationFieldRp.deleteAll(creation.getFields());
        creationRp.delete(creation);

    }

    public void deleteCreationsToEvent(Event event) {
        creationRp.findByEventId(event.getId()).forEach(c -> deleteCreation(c.getId()));
    }


    public Creation saveCreation(Creation creation) {
        // Snapshot taken because the same list is emptied and refilled below.
        List<CreationField> fields = new ArrayList<>(creation.getFields());

        // Delete removed fields
        if (creation.getId() != null) {
            creationFieldRp.getAllByIdCreationId(creation.getId()).forEach(cfDB -> {
                // contains compares composite keys, so a stored assignment survives only if the
                // list still holds one for the same field.
                if (!fields.contains(cfDB))
                    creationFieldRp.delete(cfDB);
            });
        }

        // Each assignment is saved on its own afterwards with its key pointed at the saved
        // instance, which for a new creation carries the generated id.
        creation.getFields().clear();
        Creation savedCreation = creationRp.save(creation);

        fields.forEach(cf -> {
            cf.getId().setCreation(savedCreation);
            creationFieldRp.save(cf);
            savedCreation.getFields().add(cf);
        });

        return savedCreation;
    }

    public Creation copyCreation(Creation creation, boolean changeFields, Map<Integer, Field> availableFields) {
        Creation copy = new Creation(creation);

        // A null id makes the save insert a new row and skips the deletion step in saveCreation.
        copy.setId(null);
        if (changeFields) {
            copy.getFields().clear();
            for (CreationField cf : creation.getFields()) {
                int ventariId = cf.getId().getField().getVentariId();
                // With keys 7 and 9 in the map, an assignment whose field has getVentariId 8 is
                // left out of the copy.
                if (availableFields.containsKey(ventariId)) {
                    CreationField cfCopy = new CreationField(cf);
                    cfCopy.getId().setField(availableFields.get(ventariId));
                    copy.getFields().add(cfCopy);
                }
            }
        }

        return saveCreation(copy);
    }


    public Creation cloneToEvent(Integer id, Event event, Collection<Field> eventFields, Map<Integer, BCRConfig> bcrConfigs) {
        Creation original = getCreation(id).orElseThrow(() -> new EntityNotFoundException());

        Creation cloned = new Creation(original);
        cloned.setId(null);
        cloned.setEvent(event);

        cloned.setOriginalId(id);

	    cloned.getFields().clear();
	    cloned.setBcrConfig(null);
	    // Without a matching entry for the original's configuration id the clone keeps no BCR
	    // configuration.
	    if(original.getBcrConfig() != null && bcrConfigs != null && bcrConfigs.containsKey(original.getBcrConfig().getId())) {
	        cloned.setBcrConfig(bcrConfigs.get(original.getBcrConfig().getId()));
	    }

	    Creation saved = creationRp.save(cloned);

	    original.getFields().forEach(of -> {
		    eventFields.stream()
			    .filter(ef -> ef.getVentariId() == of.getField().getVentariId())
			    .findAny()
			    .ifPresent(ef -> {
				    CreationField clonedField = new CreationField(of);
				    clonedField.setId(new CreationFieldId(saved, ef));

				    clonedField = creationFieldRp.save(clonedField);

				    saved.getFields().add(clonedField);
	        });
        });

	    return saved;
    }

}
