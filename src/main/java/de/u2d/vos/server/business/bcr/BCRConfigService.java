/*
 * Transactional service that reads, deletes, saves, copies and clones configurations. Deleting
 * first clears references from participant configs, creations and lead management records, then
 * removes the assignments and the configuration. Saving stores the configuration with an emptied
 * list, then saves each assignment pointed at the returned instance. Copy and clone go through the
 * BCRConfig copy constructor, then remap fields by ventari id.
 */
package de.u2d.vos.server.business.bcr;

import de.u2d.vos.server.business.creation.CreationRepo;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.leadmanagement.LeadManagementRepo;
import de.u2d.vos.server.business.participant.ParticipantConfigRepo;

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
public class BCRConfigService {

	@Autowired
	BCRConfigRepo bcrConfigRp;
	
	@Autowired
	BCRConfigFieldRepo bcrConfigFieldRp;
	
	@Autowired
	ParticipantConfigRepo participantConfigRp;
	
	@Autowired
	CreationRepo creationRp;
	
	@Autowired
	LeadManagementRepo leadManagementRp;
	
	public Optional<BCRConfig> getBCRConfig(int id) {
		return bcrConfigRp.findById(id);
	}
	
	public List<BCRConfig> getBCRConfigsToEvent(int eventId) {
		return bcrConfigRp.findByEventId(eventId);
	}
	
	public void deleteBCRConfig(int bcrConfigId) {
		
		// Throws NoSuchElementException when no configuration has this id.
		BCRConfig bcrConfig = bcrConfigRp.findById(bcrConfigId).get();
		
		// References are nulled and saved first so that no record still points at the
		// configuration when it is deleted.
		participantConfigRp.findByBcrConfig(bcrConfig).forEach(pc -> {
			pc.setBcrConfig(null);
			participantConfigRp.save(pc);
		});
		
		creationRp.findByBcrConfig(bcrConfig).forEach(c -> {
			c.setBcrConfig(null);
			creationRp.save(c);
		});
		
		leadManagementRp.findByBcrConfig(bcrConfig).forEach(lm -> {
			lm.setBcrConfig(null);
			leadManagementRp.save(lm);
		});
		
		// Assignments go before the configuration because their key refers to it.
		bcrConfigFieldRp.deleteAll(bcrConfig.getFields());
		
		bcrConfigRp.delete(bcrConfig);
	}
	
	public void deleteBCRConfigsToEvent(Event event) {
		bcrConfigRp.findByEventId(event.getId()).forEach(bcr -> deleteBCRConfig(bcr.getId()));
	}
	
	public BCRConfig saveBCRConfig(BCRConfig bcrConfig) {
		
		// Snapshot taken because the entity's own list is cleared further down.
		List<BCRConfigField> fields = new ArrayList<>(bcrConfig.getFields());
		
		// Stored assignments missing from the snapshot are deleted; containment uses
		// BCRConfigField.equals, which means same configuration id and same field.
		if(bcrConfig.getId() != null) {
			bcrConfigFieldRp.getAllByIdBcrConfigId(bcrConfig.getId()).forEach(bfDB -> {
				if(!fields.contains(bfDB)) {
					bcrConfigFieldRp.delete(bfDB);
				}
			});
		}
		
		// The list is rebuilt below from the saved assignments, each pointed at the instance save
		// returns, which may not be the argument.
		bcrConfig.getFields().clear();
		BCRConfig savedBCRConfig = bcrConfigRp.save(bcrConfig);
		
		fields.forEach(bf -> {
			bf.getId().setBcrConfig(savedBCRConfig);
			bcrConfigFieldRp.save(bf);
			savedBCRConfig.getFields().add(bf);
		});
		
		return savedBCRConfig;
	}
	
	/**
	 * With changeFields, only assignments whose field's ventari id is a key in availableFields are
	 * kept, switched to the mapped field. Example: keys {7} and assignments for ventari ids 7 and
	 * 9 give one assignment. The card field is not remapped.
	 */
	public BCRConfig copyBCRConfig(BCRConfig bcrConfig, boolean changeFields, Map<Integer, Field> availableFields) {
		BCRConfig copy = new BCRConfig(bcrConfig);
		copy.setId(null);	
		
		if(changeFields) {
			copy.getFields().clear();
			for(BCRConfigField bf : bcrConfig.getFields()) {
				int ventariId = bf.getId().getField().getVentariId();
				if(availableFields.containsKey(ventariId)) {
					BCRConfigField bfCopy = new BCRConfigField(bf);
					bfCopy.getId().setField(availableFields.get(ventariId));
					copy.getFields().add(bfCopy);
				}
			}
		}
		
		return saveBCRConfig(copy);
	}
	
	public BCRConfig cloneToEvent(final Integer id, Event event, Collection<Field> eventFields) {
		// Throws EntityNotFoundException for an unknown id.
		BCRConfig original = getBCRConfig(id).orElseThrow(() -> new EntityNotFoundException());
		BCRConfig cloned = new BCRConfig(original);
		cloned.setId(null);
		cloned.setEvent(event);
		cloned.setOriginalId(id);

		// Assignments are saved later against the saved clone; the card field is set only if
		// eventFields has one with the same ventari id.
		cloned.getFields().clear();
		cloned.setCardField(null);
		if(original.getCardField() != null) {
			eventFields.stream().filter(ef -> ef.getVentariId() == original.getCardField().getVentariId()).findAny().ifPresent(ef -> {
				cloned.setCardField(ef);
			});
		}
		
		BCRConfig saved = bcrConfigRp.save(cloned);
		
		original.getFields().forEach(of -> {
			// Assignments whose field has no ventari-id match among eventFields are dropped; with
			// several matches, any one is used.
			eventFields.stream().filter(ef -> ef.getVentariId() == of.getField().getVentariId()).findAny().ifPresent(ef -> {
				BCRConfigField clonedField = new BCRConfigField(of);
				clonedField.setId(new BCRConfigFieldId(saved, ef));
				clonedField = bcrConfigFieldRp.save(clonedField);
				saved.getFields().add(clonedField);
			});
		});
		
		return saved;
	}

}
