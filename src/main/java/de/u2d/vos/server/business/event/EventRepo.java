/*
 * Spring Data CRUD repository for Event with Integer keys. Derived queries find one event by its
 * Ventari id, or all events of a system or of a theme.
 */
package de.u2d.vos.server.business.event;

import de.u2d.vos.server.business.system.VentariSystem;
import de.u2d.vos.server.business.theme.Theme;

import java.util.List;
import java.util.Optional;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface EventRepo extends CrudRepository<Event, Integer> {
	Optional<Event> findByVentariId(int ventariId);
	List<Event> findBySystem(VentariSystem system);
	List<Event> findByTheme(Theme theme);
}
