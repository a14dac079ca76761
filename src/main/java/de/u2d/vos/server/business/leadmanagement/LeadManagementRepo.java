/*
 * Spring Data repository for LeadManagement, queried by the owning event's id or by the attached
 * BCRConfig.
 */
package de.u2d.vos.server.business.leadmanagement;

import de.u2d.vos.server.business.bcr.BCRConfig;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface LeadManagementRepo extends CrudRepository<LeadManagement, Integer> {

    List<LeadManagement> findByEventId(int eventId);

    List<LeadManagement> findByBcrConfig(BCRConfig bcrConfig);

}
