/*
 * Spring Data repository for VentariSystem records with integer ids, adding lookups by token and
 * by default flag.
 */
package de.u2d.vos.server.business.system;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface SystemRepo extends CrudRepository<VentariSystem, Integer> {
  public VentariSystem findByToken(String token);

  public VentariSystem findByDefaultSystemIsTrue();
}
