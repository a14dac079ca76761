/*
 * Transactional operations on action buttons: look-up, saving with removal of an empty condition,
 * deletion, and cloning to another event. Deletion first takes the button out of every
 * configuration that lists it, then deletes its condition through ConditionService, and finally
 * the button. Saving stores the button before deleting a condition it dropped. Cloning links the
 * copy to an action through a map from original action ids to actions that were already cloned.
 */
package de.u2d.vos.server.business.actionbutton;

import de.u2d.vos.server.business.action.Action;
import de.u2d.vos.server.business.condition.ConditionService;
import de.u2d.vos.server.business.configuration.ConfigurationRepo;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.impact.ImpactService;
import de.u2d.vos.server.business.notification.NotificationService;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.persistence.EntityNotFoundException;
import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Transactional
public class ActionButtonService {

	@Autowired
	ConditionService conditionSrvc;
	
	@Autowired
	NotificationService notificationSrvc;

	@Autowired
	ImpactService impactSrvc;
	
	@Autowired
	ActionButtonRepo actionButtonRp;
	@Autowired
	ConfigurationRepo configurationRp;
	
	public Optional<ActionButton> getActionButton(int id) {
		return actionButtonRp.findById(id);
	}
	
	public List<ActionButton> getActionButtonsToEvent(int eventId) {
		return actionButtonRp.findByEventId(eventId);
	}
	
	public void deleteActionButton(int actionButtonId) {
		// The id must exist, or get() throws NoSuchElementException. The referenced action is left
		// in place; only the condition is deleted with the button.
		ActionButton ab = actionButtonRp.findById(actionButtonId).get();
		// remove the ActionButton from all configurations
		configurationRp.findByActionButtons(ab).forEach(c -> {
			// removeIf relies on ActionButton.equals, so the button is matched by id.
			c.getActionButtons().removeIf(button -> button.equals(ab));
			configurationRp.save(c);
		});
		// delete the Condition
		if (ab.getCondition()!=null) {
			int deleteId = ab.getCondition().getId();
			// The reference is cleared before the condition is deleted, so the managed button
			// doesn't point at a removed row.
			ab.setCondition(null);
			conditionSrvc.deleteCondition(deleteId);
		}
		// delete the ActionButton
		actionButtonRp.delete(ab);
	}
	
	public void deleteActionButtonsToEvent(Event event) {
		actionButtonRp.findByEventId(event.getId()).forEach(ab -> {deleteActionButton(ab.getId()); });
	}
	
	/**
	 * The condition is kept only when it has fields. Example: a button comes back with stored
	 * condition 3 now empty, so the button is saved with a null condition and condition 3 is
	 * deleted afterwards. The button's action is saved as it stands.
	 */
	public ActionButton saveActionButton(ActionButton actionButton) {
		// delete explicitly if condition is empty
		Integer deleteConditionId = null;
		if (actionButton.getCondition()!=null) {
			if (actionButton.getCondition().hasFields()) {
				actionButton.setCondition(conditionSrvc.saveCondition(actionButton.getCondition()));
			} else {
				if (actionButton.getCondition().getId()!=null) {
					deleteConditionId = actionButton.getCondition().getId();
					actionButton.setCondition(null);
				} else {
					actionButton.setCondition(null);
				}
			}
		}
		
		ActionButton savedActionButton = actionButtonRp.save(actionButton);

		if (deleteConditionId!=null) {
			conditionSrvc.deleteCondition(deleteConditionId);
		}
		
		return savedActionButton;
	}

	public ActionButton cloneToEvent(Integer id, Event event, Collection<Field> eventFields, Map<Integer, Action> actions) {
		// An unknown id raises EntityNotFoundException.
		ActionButton original = getActionButton(id).orElseThrow(() -> new EntityNotFoundException());
		ActionButton cloned = new ActionButton(original);
		cloned.setId(null);
		cloned.setEvent(event);
		cloned.setOriginalId(id);
		// The condition copy made by the constructor is handed to ConditionService, and its result
		// replaces that copy for the target event.
		cloned.setCondition(conditionSrvc.cloneToEvent(cloned.getCondition(), event, eventFields));
		// Example: if the original's action has id 12 and the map holds 12, the button gets that
		// cloned action; with no action, a null map or no entry for 12, it gets none.
		if(original.getAction()!=null && actions!=null && actions.containsKey(original.getAction().getId())) {
			cloned.setAction(actions.get(original.getAction().getId()));
		} else {
			cloned.setAction(null);
		}
		// The id was cleared, so this inserts a new row.
		return actionButtonRp.save(cloned);
	}

	
}
