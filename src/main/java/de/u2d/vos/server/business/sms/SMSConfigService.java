/*
 * Runs SMSConfig lifecycle operations inside transactions. Deleting first detaches the
 * configurations that reference the SMS config, then removes its impact, then the config itself.
 * Saving decides whether to save, delete or drop the impact. Copying and cloning start from the
 * copy constructor, clear the id and remap fields by ventariId onto a target set.
 */
package de.u2d.vos.server.business.sms;

import de.u2d.vos.server.business.configuration.ConfigurationRepo;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.impact.ImpactField;
import de.u2d.vos.server.business.impact.ImpactService;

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
public class SMSConfigService {
	@Autowired
	ImpactService impactSrvc;
	@Autowired
	SMSConfigRepo smsConfigRp;
	@Autowired
	ConfigurationRepo configurationRp;

	public Optional<SMSConfig> getSMSConfig(int id) {
		return smsConfigRp.findById(id);
	}

	public List<SMSConfig> getSMSConfigsToEvent(int eventId) {
		return smsConfigRp.findByEventId(eventId);
	}

	public void deleteSMSConfig(int smsConfigId) {
		// Optional.get throws NoSuchElementException when no config has this id.
		SMSConfig smsConfig = smsConfigRp.findById(smsConfigId).get();
		// Referencing configurations are cleared and saved first, so none of them still points at
		// the row being deleted.
		configurationRp.findBySmsConfig(smsConfig)
			.forEach(c -> {c.setSmsConfig(null); configurationRp.save(c);});
		if (smsConfig.getImpact() != null) {
			int deleteId = smsConfig.getImpact().getId();
			// The link is cleared before deletion so the config no longer references the removed
			// impact.
			smsConfig.setImpact(null);
			impactSrvc.deleteImpact(deleteId);
		}
		smsConfigRp.delete(smsConfig);
	}

	public void deleteSMSConfigsToEvent(Event event) {
		smsConfigRp.findByEventId(event.getId())
			.forEach(sc -> deleteSMSConfig(sc.getId()));
	}

	/**
	 * Three cases for the impact: with fields it is saved and the saved instance is set; without
	 * fields but with an id it is detached and deleted; without fields and without an id it is
	 * dropped.
	 */
	public SMSConfig saveSMSConfig(SMSConfig smsConfig) {
		if (smsConfig.getImpact() != null) {
			if (smsConfig.getImpact().hasFields()) {
				smsConfig.setImpact(impactSrvc.saveImpact(smsConfig.getImpact()));
			} else if (smsConfig.getImpact().getId() != null) {
				int deleteId = smsConfig.getImpact().getId();
				smsConfig.setImpact(null);
				impactSrvc.deleteImpact(deleteId);
			} else
				smsConfig.setImpact(null);
		}
		return smsConfigRp.save(smsConfig);
	}
	
	/**
	 * When changeFields is false the copy keeps the same Field objects. When true, each field is
	 * replaced by the entry in availableFields with its ventariId, and unmatched ones are dropped.
	 * For example, source ventariIds 5 and 7 with only 5 in the map leave one field.
	 */
	public SMSConfig copySMSConfig(SMSConfig smsConfig, boolean changeFields, Map<Integer, Field> availableFields) {
		SMSConfig copy = new SMSConfig(smsConfig);
		copy.setId(null);
		if (copy.getImpact() != null)
			copy.getImpact().setId(null);
		if (changeFields) {
			copy.getFields().clear();
			for (Field f : smsConfig.getFields()) {
				int ventariId = f.getVentariId();
				if (availableFields.containsKey(ventariId))
					copy.getFields().add(availableFields.get(ventariId));
			}
			if (copy.getImpact() != null) {
				copy.getImpact().getFields().clear();
				// Reads the source impact's fields, because the copy's list was cleared just
				// above.
				for (ImpactField imf : smsConfig.getImpact().getFields()) {
					int ventariId = imf.getId().getField().getVentariId();
					if (availableFields.containsKey(ventariId)) {
						ImpactField imfCopy = new ImpactField(imf);
						imfCopy.getId().setField(availableFields.get(ventariId));
						// Map.get returns null for a missing ventariId, so a time track with no
						// counterpart becomes null.
						imfCopy.setTimeTrack1(imf.getTimeTrack1() == null ? null : availableFields.get(imf.getTimeTrack1().getVentariId()));
						imfCopy.setTimeTrack2(imf.getTimeTrack2() == null ? null : availableFields.get(imf.getTimeTrack2().getVentariId()));
						copy.getImpact().getFields().add(imfCopy);
					}
				}
			}
		}
		return saveSMSConfig(copy);
	}
	
	/**
	 * Throws EntityNotFoundException for an unknown id. Fields are matched to eventFields by
	 * ventariId, and unmatched ones are dropped. Saving goes straight to the repository, so the
	 * impact handling of saveSMSConfig does not run here.
	 */
	public SMSConfig cloneToEvent(Integer id, Event event, Collection<Field> eventFields) {
		SMSConfig original = getSMSConfig(id).orElseThrow(() -> new EntityNotFoundException());
		SMSConfig cloned = new SMSConfig(original);
		cloned.setId(null);
		cloned.setEvent(event);
		cloned.setOriginalId(id);
		cloned.getFields().clear();
		original.getFields().forEach(of -> eventFields.stream().filter(ef -> ef.getVentariId() == of.getVentariId()).findAny().ifPresent(ef -> cloned.getFields().add(ef)));
		return smsConfigRp.save(cloned);
	}
}
