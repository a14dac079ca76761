/*
 * Spring Data repository for module activations, keyed by their UUID string.
 */
package de.u2d.vos.server.business.configuration;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ModuleActivationRepo extends CrudRepository<ModuleActivation, String> {

	/**
	 * Lists the activations whose configuration reference equals the given configuration.
	 */
	public List<ModuleActivation> findByConfiguration(Configuration config);

}
