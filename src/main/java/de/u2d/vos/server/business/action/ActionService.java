/*
 * Transactional operations on actions: look-up, saving with removal of empty parts, cascading
 * deletion, and cloning to another event. The impact goes through ImpactService, the request and
 * notification through NotificationService, and the action row itself through ActionRepo. Deletion
 * first unhooks rules and action buttons that point at the action, then deletes its parts, then
 * the action. Saving stores the action first and deletes the parts it dropped only afterwards, so
 * that the saved row no longer references them.
 */
package de.u2d.vos.server.business.action;

import de.u2d.vos.server.business.actionbutton.ActionButtonRepo;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.impact.ImpactService;
import de.u2d.vos.server.business.notification.MessageRole;
import de.u2d.vos.server.business.notification.NotificationService;
import de.u2d.vos.server.business.rule.RuleRepo;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.persistence.EntityNotFoundException;
import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Transactional
public class ActionService {

	@Autowired
	NotificationService notificationSrvc;
	
	@Autowired
	ImpactService impactSrvc;
	
	@Autowired
	ActionRepo actionRp; 	
	@Autowired
	ActionButtonRepo actionButtonRp;
	@Autowired
	RuleRepo ruleRp;
	
	public Optional<Action> getAction(int id) {
		// Returns an empty Optional when no action has this id.
		return actionRp.findById(id);
	}
	
	public List<Action> getActionsToEvent(int eventId) {
		return actionRp.findByEventId(eventId);
	}
	
	public void deleteAction(int actionId) {
		// The id must exist; otherwise get() throws NoSuchElementException before anything is
		// changed.
		Action a = actionRp.findById(actionId).get();
		// detach all Rules pointing to this Action
		ruleRp.findByAction(a).forEach(r -> {
			r.setAction(null);
			ruleRp.save(r);
		});
		// detach all Actionbuttons pointing to this Action
		actionButtonRp.findByAction(a).forEach(ab -> {
			ab.setAction(null);
			actionButtonRp.save(ab);
		});
		// delete the Impact
		if (a.getImpact()!=null) {
			int deleteId = a.getImpact().getId();
			// The managed action drops its reference before the part is deleted, so it doesn't
			// point at a removed row when the transaction flushes; the same order holds for the
			// request and the notification below.
			a.setImpact(null);
			impactSrvc.deleteImpact(deleteId);
			
		}
		// delete the Request
		if (a.getRequest()!=null) {
			int deleteId = a.getRequest().getId();
			a.setRequest(null);
			notificationSrvc.deleteNotification(deleteId);
		}
		// delete the Notification
		if (a.getNotification()!=null) {
			int deleteId = a.getNotification().getId();
			a.setNotification(null);
			notificationSrvc.deleteNotification(deleteId);
		}
		// delete the Action
		actionRp.delete(a);
	}
		
	
	public void deleteActionsToEvent(Event event) {
		// Each action is reloaded and removed through deleteAction, so its rules, buttons and
		// parts are handled one action at a time.
		actionRp.findByEventId(event.getId()).forEach(a -> {deleteAction(a.getId()); });
	}
	
	/**
	 * A part is saved only if it has content. An empty part is taken off the action, and if it was
	 * already stored, its id is kept so it can be deleted after the action is saved. Example: an
	 * action comes back with its stored impact 7 now lacking fields, so the action is saved with a
	 * null impact and impact 7 is then deleted.
	 */
	public Action saveAction(Action action) {
		// delete explicitly if component is empty
		Integer deleteImpactId = null;
		Integer deleteRequestId = null;
		Integer deleteNotificationId = null;
		if (action.getImpact()!=null) {
			if (action.getImpact().hasFields()) {
				action.setImpact(impactSrvc.saveImpact(action.getImpact()));
			} else {
				if (action.getImpact().getId()!=null) {
					deleteImpactId = action.getImpact().getId();
					action.setImpact(null);
				} else {
					// An empty part that was never stored has no row, so dropping the reference is
					// enough.
					action.setImpact(null);
				}
			}
		}
		if (action.getRequest()!=null) {
			// The request is always forced to the MODAL role, whatever role the caller sent.
			action.getRequest().setRole(MessageRole.MODAL);
			if (action.getRequest().hasMessage() || action.getRequest().hasFields()) {
				// A form posts an empty message as "", which the @Size(min=1) of message refuses.
				if (!action.getRequest().hasMessage()) action.getRequest().setMessage(null);
				// The action takes the instance returned by the service, so it references the
				// persisted request.
				action.setRequest(notificationSrvc.saveNotification(action.getRequest()));
			} else {
				if (action.getRequest().getId()!=null) {
					deleteRequestId = action.getRequest().getId();
					action.setRequest(null);
				} else {
					action.setRequest(null);
				}
			}
		}
		if (action.getNotification()!=null) {
			// The notification is always made non-cancelable before it is judged or saved.
			action.getNotification().setCancelable(false);
			if (action.getNotification().hasMessage() || action.getNotification().hasFields()) {
				action.setNotification(notificationSrvc.saveNotification(action.getNotification()));
			} else {
				if (action.getNotification().getId()!=null) {
					deleteNotificationId = action.getNotification().getId();
					action.setNotification(null);
				} else {
					action.setNotification(null);
				}
			}
		}
		
		Action savedAction = actionRp.save(action);

		// These deletes run only now, after the saved action has stopped referencing the parts.
		if (deleteImpactId!=null) {
			impactSrvc.deleteImpact(deleteImpactId);
		}
		if (deleteRequestId!=null) {
			notificationSrvc.deleteNotification(deleteRequestId);
		}
		if (deleteNotificationId!=null) {
			notificationSrvc.deleteNotification(deleteNotificationId);
		}

		return savedAction;
	}

	
	public Action cloneToEvent(Integer id, Event event, Collection<Field> eventFields) {
		// An unknown id raises EntityNotFoundException.
		Action original = getAction(id).orElseThrow(() -> new EntityNotFoundException());
		Action cloned = new Action(original);
		// With a null id, save inserts a new row instead of overwriting the original.
		cloned.setId(null);
		cloned.setEvent(event);
		cloned.setOriginalId(id);
		// The parts copied by the constructor are replaced with clones that the services make from
		// the original's parts for the target event and its fields; a null part is passed on as it
		// is.
		cloned.setRequest(notificationSrvc.cloneToEvent(original.getRequest(), event, eventFields));
		cloned.setNotification(notificationSrvc.cloneToEvent(original.getNotification(), event, eventFields));
		cloned.setImpact(impactSrvc.cloneToEvent(original.getImpact(), event, eventFields));
		return actionRp.save(cloned);
	}

	
}
