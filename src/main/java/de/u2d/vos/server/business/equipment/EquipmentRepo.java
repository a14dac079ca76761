/*
 * Spring Data CRUD repository for Equipment with Integer keys, plus lookup by equipment type.
 */
package de.u2d.vos.server.business.equipment;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface EquipmentRepo extends CrudRepository<Equipment, Integer> {
	List<Equipment> getByType(EquipmentType type);
}
