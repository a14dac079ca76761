/*
 * Transactional service that deletes, saves, copies and clones notifications. It writes field rows
 * separately from their notification, because the collection is mapped on the inverse side without
 * cascade. Saving detaches the rows, saves the notification, then points each row at the saved
 * instance, saves it and reattaches it. Copying and cloning both build a new instance with a null
 * id and rebuild its rows against it.
 */
package de.u2d.vos.server.business.notification;

import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.field.Field;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Transactional
public class NotificationService {

	@Autowired
	NotificationRepo notificationRp;
	@Autowired
	NotificationFieldRepo notificationFieldRp;

	public void deleteNotification(int notificationId) {

		// get() throws NoSuchElementException when no notification has this id.
		Notification n = notificationRp.findById(notificationId).get();

		// Rows are removed first because their keys reference the notification.
		notificationFieldRp.deleteAll(n.getFields());

		notificationRp.delete(n);

	}

	public Notification saveNotification(Notification notification) {

		// A snapshot is needed because the entity's own list is cleared below.
		List<NotificationField> fields = new ArrayList<>(notification.getFields());

		if (notification.getId() != null) {

			// For an existing notification, stored rows missing from the new list are deleted;
			// contains matches on the notification and field pair.
			notificationFieldRp.getAllByIdNotificationId(notification.getId()).stream().filter(nfDB -> !fields.contains(nfDB)).forEach(nfDB -> notificationFieldRp.delete(nfDB));
		}

		// The list is emptied so that saving the parent does not carry unsaved rows; it is
		// refilled with saved rows afterwards.
		notification.getFields().clear();

		Notification savedNotification = notificationRp.save(notification);

		fields.forEach(nf -> {

			// The saved instance may be a different object from the argument, so each row is
			// pointed at it before it is saved.
			nf.getId().setNotification(savedNotification);
			notificationFieldRp.save(nf);
			savedNotification.getFields().add(nf);
		});

		return savedNotification;

	}

	/**
	 * With changeFields set, rows are remapped by ventari id to the given fields and unmatched
	 * rows are dropped. Example: source rows for ventari ids 5 and 7 with a map holding only key 5
	 * give one row using the field under 5. Without the flag, the copy keeps rows that point at
	 * the original fields.
	 */
	public Notification copyNotification(Notification notification, boolean changeFields, Map<Integer, Field> availableFields) {

		Notification copy = new Notification(notification);
		copy.setId(null);

		if (changeFields) {

			copy.getFields().clear();

			for (NotificationField nf : notification.getFields()) {

				int ventariId = nf.getField().getVentariId();

				if (availableFields.containsKey(ventariId)) {

					NotificationField nfCopy = new NotificationField(nf);
					nfCopy.getId().setField(availableFields.get(ventariId));

					copy.getFields().add(nfCopy);
				}
			}
		}

		return saveNotification(copy);

	}
	
	/**
	 * Returns null for a null notification. Each source row is matched to an event field with the
	 * same ventari id, the first match found is used, and unmatched rows are dropped.
	 */
	public Notification cloneToEvent(Notification notification, Event event, Collection<Field> eventFields) {

		if (notification == null) {
			return null;
		}
		
		Notification cloned = new Notification(notification);
		cloned.setId(null);
		cloned.getFields().clear();

		// The parent is saved first so that the new rows can reference the saved instance.
		Notification saved = notificationRp.save(cloned);

		notification.getFields().forEach(of -> eventFields.stream().filter(ef -> ef.getVentariId() == of.getField().getVentariId()).findAny().ifPresent(ef -> {

			NotificationField clonedField = new NotificationField(of);
			clonedField.setId(new NotificationFieldId(saved, ef));

			clonedField = notificationFieldRp.save(clonedField);

			saved.getFields().add(clonedField);
		}));

		return saved;
	}
	

}
