/*
 * Spring Data CRUD repository for the pad configuration, keyed by Integer id.
 */
package de.u2d.vos.server.business.signature;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SignaturePadConfigRepo extends CrudRepository<SignaturePadConfig, Integer> {
}
