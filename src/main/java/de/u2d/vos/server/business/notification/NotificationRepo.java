/*
 * Spring Data CRUD repository for notifications keyed by their integer id.
 */
package de.u2d.vos.server.business.notification;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface NotificationRepo extends CrudRepository<Notification, Integer> {

}
