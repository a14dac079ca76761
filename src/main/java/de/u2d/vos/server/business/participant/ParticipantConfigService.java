package de.u2d.vos.server.business.participant;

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

/**
 * Each public method runs in one transaction, so multi-step deletes and saves succeed or roll back
 * together.
 */
@Service
@Transactional
public class ParticipantConfigService {
	
	@Autowired
	ParticipantConfigRepo pConfigRp;
	@Autowired
	ParticipantConfigFieldRepo pConfigFieldRp;
	@Autowired
	ConfigurationRepo configurationRp;
	
	/**
	 * Gets accreditation-config to id.
	 * @param id id to get accreditation-config for
	 * @return accreditation-config, or empty if it does not exist
	 */
	public Optional<ParticipantConfig> getParticipantConfig(int id) {
		return pConfigRp.findById(id);
	}


	/**
	 * Gets all accreditation-configs for a event.
	 * @param eventId id of event to get accreditation-configs for
	 * @return list of accreditation-configs
	 */
	public List<ParticipantConfig> getParticipantConfigsToEvent(int eventId) {
		return pConfigRp.findByEventId(eventId);
	}
	
	/**
	 * deletes a participantconfig
	 * @param participantConfigId id of participantconfig
	 */
	public void deleteParticipantConfig(int participantConfigId){
		// Throws NoSuchElementException when the id is unknown.
		ParticipantConfig p = pConfigRp.findById(participantConfigId).get();
		// Configurations are detached first, so none still points at the config when it is
		// deleted.
		configurationRp.findByParticipantConfig(p).forEach(c -> {
			c.setParticipantConfig(null);
			configurationRp.save(c);
		});
		// Field rows go before the config because their key references it.
		pConfigFieldRp.deleteAll(p.getFields());
		pConfigRp.delete(p);
	}

	/**
	 * Deletes all participant-configs for an event.
	 * @param event {@link Event}
	 */
	public void deleteParticipantConfigsToEvent(Event event) {
		pConfigRp.findByEventId(event.getId()).forEach(pc -> deleteParticipantConfig(pc.getId()));
	}
	
	/**
	 * Saves the accreditation-config in the database.
	 * @param participantConfig accreditation-config to save
	 * @return the saved accreditation-config as copy. This might not be the same object, as entities can have changed due to transaction.
	 */
	public ParticipantConfig saveParticipantConfig(ParticipantConfig participantConfig) {
		// Snapshot taken because the entity's list is cleared before saving.
		List<ParticipantConfigField> fields = new ArrayList<>(participantConfig.getFields());

		// old fields
		if (participantConfig.getId() != null) {
			List<ParticipantConfigField> fieldsDB = pConfigFieldRp.getAllByIdParticipantConfigId(participantConfig.getId());
			// Stored rows missing from the snapshot are deleted. contains compares keys, meaning
			// config and field.
			fieldsDB.stream().filter(pcfDB -> !fields.contains(pcfDB)).forEach(pcfDB -> {
				pConfigFieldRp.delete(pcfDB);
			});
		}
		// accreditation config
		participantConfig.getFields().clear();

		// The config is saved with an empty list. The returned instance may differ from the
		// argument, so fields are re-keyed to it below.
		ParticipantConfig savedParticipantConfig = pConfigRp.save(participantConfig);

		// new fields
		fields.forEach(pcf -> {
			pcf.getId().setParticipantConfig(savedParticipantConfig);

			pConfigFieldRp.save(pcf);
			savedParticipantConfig.getFields().add(pcf);
		});

		return savedParticipantConfig;
	}
	
	/**
	 * Copies a {@link ParticipantConfig} with its {@link ParticipantConfigField}s and saves the copy.
	 * @param participantConfig {@link ParticipantConfig} to copy
	 * @param changeFields if fields should be changed using ids from Ventari
	 * @param availableFields all fields of the event of the copy, using their Ventari-id as key
	 * @return {@link ParticipantConfig}
	 */
	public ParticipantConfig copyParticipantConfig(ParticipantConfig participantConfig, boolean changeFields, Map<Integer, Field> availableFields) {
		// The id is nulled so save inserts a new row; the event stays the same as the source.
		ParticipantConfig copy = new ParticipantConfig(participantConfig);
		copy.setId(null);

		if (changeFields) {
			copy.getFields().clear();
			
			for (ParticipantConfigField pcf : participantConfig.getFields()) {
				// Fields are mapped by Ventari id; any without an entry in availableFields are
				// dropped from the copy.
				int ventariId = pcf.getId().getField().getVentariId();
				if (!availableFields.containsKey(ventariId)) continue;
				
				ParticipantConfigField pcfCopy = new ParticipantConfigField(pcf);
				pcfCopy.getId().setField(availableFields.get(ventariId));
				copy.getFields().add(pcfCopy);
			}
		}

		return saveParticipantConfig(copy);
	}

	public ParticipantConfig cloneToEvent(final Integer id, final Event event, Collection<Field> eventFields,
																				final Map<Integer, BCRConfig> bcrConfigs) {
		// Throws EntityNotFoundException when the id is unknown.
		ParticipantConfig original = getParticipantConfig(id).orElseThrow(() -> new EntityNotFoundException());
		ParticipantConfig cloned = new ParticipantConfig(original);
		cloned.setId(null);
		cloned.setEvent(event);
		cloned.setOriginalId(id);
		cloned.getFields().clear();
		// No clone for bcr-config, but 'real' copy config on event.
		cloned.setBcrConfig(null);

		// bcrConfigs maps the original BCR config id to its counterpart; with no entry the clone
		// has no BCR config.
		if (original.getBcrConfig() != null && bcrConfigs != null && bcrConfigs.containsKey(original.getBcrConfig().getId())) {
			cloned.setBcrConfig(bcrConfigs.get(original.getBcrConfig().getId()));
		}

		// Needed for getters for childs
		ParticipantConfig saved = pConfigRp.save(cloned);

		// Each original field is kept only if some event field has the same Ventari id. The first
		// match found is used and unmatched ones are dropped.
		original.getFields().forEach(of -> {
			// real accreditation fields are replaced -> only save those with matching ventariFields
			eventFields.stream().filter(ef -> ef.getVentariId() == of.getField().getVentariId()).findAny().ifPresent(ef -> {
				ParticipantConfigField clonedField = new ParticipantConfigField(of);
				clonedField.setId(new ParticipantConfigFieldId(saved, ef));
				// The saved instance is the one added to the returned config.
				clonedField = pConfigFieldRp.save(clonedField);

				saved.getFields().add(clonedField);
			});
		});

		return saved;
	}
}
