/*
 * Spring Data repository for VentariToken rows keyed by UUID. Its two derived queries list the
 * tokens that expire before a date and pick a user's latest-expiring token.
 */
package de.u2d.vos.server.business.ventaritoken;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface VentariTokenRepo extends CrudRepository<VentariToken, UUID> {

	List<VentariToken> findByExpiresOnBefore(Date date);
	Optional<VentariToken> findFirstByUserOrderByExpiresOnDesc(String user);
	
}
