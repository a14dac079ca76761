/*
 * Transactional service that reads, saves, deletes and clones phone configs, keeping
 * configurations that point at a config consistent on delete.
 */
package de.u2d.vos.server.business.phone;

import de.u2d.vos.server.business.configuration.ConfigurationRepo;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.field.Field;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.persistence.EntityNotFoundException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class PhoneConfigService {

	@Autowired
	PhoneConfigRepo phoneConfigRp;
	
	@Autowired
	ConfigurationRepo configurationRp;
	
	// PhoneConfig
	
	public Optional<PhoneConfig> getPhoneConfig(int id) {
		return phoneConfigRp.findById(id);
	}
	
	public List<PhoneConfig> getPhoneConfigsToEvent(int eventId) {
		return phoneConfigRp.findByEventId(eventId);
	}
	
	public void deletePhoneConfig(int phoneConfigId) {
		// Throws NoSuchElementException when no config has this id. Configurations that reference
		// the config are detached and saved first, so none keeps a reference to the deleted row.
		PhoneConfig pc = phoneConfigRp.findById(phoneConfigId).get();
		
		configurationRp.findByPhoneConfig(pc).forEach(c -> {
			c.setPhoneConfig(null);
			configurationRp.save(c);
		});
		
		phoneConfigRp.delete(pc);
	}
	
	public void deletePhoneConfigsToEvent(Event event) {
		phoneConfigRp.findByEventId(event.getId()).forEach(pc -> deletePhoneConfig(pc.getId()));
	}
	
	public PhoneConfig savePhoneConfig(PhoneConfig phoneConfig) {
		return phoneConfigRp.save(phoneConfig);
	}
	
	public PhoneConfig cloneToEvent(Integer id, Event event, Collection<Field> eventFields) {
		PhoneConfig original = getPhoneConfig(id).orElseThrow(() -> new EntityNotFoundException());
		PhoneConfig cloned = new PhoneConfig(original);
		// A null id makes save insert a new row instead of overwriting the original.
		cloned.setId(null);
		cloned.setEvent(event);
		cloned.setOriginalId(id);
		// The copied links point at the source event's fields. Each is replaced by the target
		// event field with the same Ventari id, and fields without a match are dropped. Matches
		// are added to the list directly, not through addField.
		cloned.getFields().clear();
		original.getFields().forEach(of -> {
			eventFields.stream().filter(ef -> ef.getVentariId() == of.getVentariId())
					.findAny()
					.ifPresent(ef -> cloned.getFields().add(ef));
		});
		return phoneConfigRp.save(cloned);
	}

}
