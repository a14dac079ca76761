/*
 * Transactional service over User records. It handles saving, deleting, fetching by id and listing
 * users. Unknown client logins are created on first use, and login uniqueness is checked through
 * UserRepo.
 */
package de.u2d.vos.server.business.user;

import de.u2d.vos.server.business.BusinessException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class UserService {

  @Autowired
  UserRepo userRp; // NOSONAR

  public User saveUser(final User user) {
    return userRp.save(user);
  }

  /**
   * The user is removed from the persons of each of its configurations before deletion, so no
   * configuration keeps the link.
   */
  public void deleteUser(final User user) {
    // delete any reference of this user to configurations
    user.getConfigurations().forEach(c -> c.getPersons().remove(user));
    // delete the user
    userRp.delete(user);
  }

  public User getUser(final int id) {
    final Optional<User> opt = userRp.findById(id);
    if (!opt.isPresent())
      throw new BusinessException("user.not-found").addMessageArgument(id);
    return opt.get();
  }

  /**
   * Get-or-create: a missing login gets a new user stored with the login as both constructor
   * arguments.
   */
  public User getUserForClient(final String login) {
    User user = userRp.findByLogin(login);
    if (user == null)
      user = userRp.save(new User(login, login));
    return user;
  }

  public List<User> getAllUser() {
    final List<User> result = new ArrayList<>();
    userRp.findAll().forEach(result::add);
    return result;
  }

  public boolean isLoginUnique(final User user) {
    // A new user without an id uses 0, so every stored user with that login is counted. For
    // example, login "a" already held by id 3 gives a count of 1, so the result is false.
    final Integer id = user.getId() != null ? user.getId() : 0;
    return userRp.countByLoginAndIdNot(user.getLogin(), id) == 0;
  }

}
