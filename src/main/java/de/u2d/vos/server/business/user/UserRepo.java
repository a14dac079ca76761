/*
 * Spring Data repository for User records with integer ids, with lookup by login and a login count
 * that excludes one id.
 */
package de.u2d.vos.server.business.user;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface UserRepo extends CrudRepository<User, Integer> {

  public User findByLogin(final String login);

  public long countByLoginAndIdNot(final String login, final Integer userId);
}
