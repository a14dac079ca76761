/*
 * Spring Data repository for creations, with derived queries by event id and by referenced BCR
 * configuration.
 */
package de.u2d.vos.server.business.creation;

import de.u2d.vos.server.business.bcr.BCRConfig;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface CreationRepo extends CrudRepository<Creation, Integer> {

    public List<Creation> findByEventId(int eventId);

    public List<Creation> findByBcrConfig(BCRConfig bcrConfig);

}
