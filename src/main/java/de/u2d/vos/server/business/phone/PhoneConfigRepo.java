/*
 * Spring Data repository for phone configs; its query methods are derived from their names.
 * findByFields returns configs whose field list contains the given field, and findByPhone returns
 * those using the given equipment.
 */
package de.u2d.vos.server.business.phone;

import de.u2d.vos.server.business.equipment.Equipment;
import de.u2d.vos.server.business.field.Field;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface PhoneConfigRepo extends CrudRepository<PhoneConfig, Integer> {

	//	Foreign keys

	public List<PhoneConfig> findByEventId(int eventId);
	
	public List<PhoneConfig> findByFields(Field field);
	
	public List<PhoneConfig> findByPhone(Equipment phone);
	
}
