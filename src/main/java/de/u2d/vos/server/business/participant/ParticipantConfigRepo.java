/*
 * Spring Data repository for participant configs by integer id, with derived queries finding
 * configs by event id or by BCR config.
 */
package de.u2d.vos.server.business.participant;

import de.u2d.vos.server.business.bcr.BCRConfig;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ParticipantConfigRepo extends CrudRepository<ParticipantConfig, Integer> {

	List<ParticipantConfig> findByEventId(int eventId);

	List<ParticipantConfig> findByBcrConfig(BCRConfig bcrConfig);
}
