/*
 * Spring Data repository for VosUser records keyed by login string.
 */
package de.u2d.vos.server.business.user;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface VosUserRepo extends CrudRepository<VosUser, String> {

}
