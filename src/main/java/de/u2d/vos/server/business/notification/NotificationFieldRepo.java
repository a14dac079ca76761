/*
 * Spring Data repository for notification field rows keyed by their composite id. Its derived
 * queries find all rows of one notification and delete all rows that use a given field.
 */
package de.u2d.vos.server.business.notification;

import de.u2d.vos.server.business.field.Field;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface NotificationFieldRepo extends CrudRepository<NotificationField, NotificationFieldId> {

	/**
	 * The derived name walks id, then notification, then that notification's id.
	 */
	public List<NotificationField> getAllByIdNotificationId(int notificationId);

	/**
	 * Returns the number of rows deleted.
	 */
	public Long deleteByIdField(Field field);

}
