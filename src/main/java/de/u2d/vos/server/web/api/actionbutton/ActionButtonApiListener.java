/*
 * Fills a participant that is being built with the action buttons that currently apply to it. For
 * each of the configuration's buttons, its condition is checked against the participant's
 * token/value map. Each matching button becomes a ClientActionButton, and the list replaces the
 * participant's action buttons.
 */
package de.u2d.vos.server.web.api.actionbutton;

import de.u2d.vos.server.business.actionbutton.ActionButtonService;
import de.u2d.vos.server.business.condition.ConditionService;
import de.u2d.vos.server.infrastructure.module.VosModule;
import de.u2d.vos.server.infrastructure.module.VosModuleConditional;
import de.u2d.vos.server.web.api.participant.BuildParticipantEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

@VosModuleConditional(VosModule.ACTIONBUTTON)
@Component
public class ActionButtonApiListener {

	@Autowired
	ActionButtonService actionButtonSrvc;
	@Autowired
	ConditionService conditionSrvc;
	
	@EventListener
	public void handleBuildParticipantEvent(BuildParticipantEvent event) {
		List<ClientActionButton> buttons = new ArrayList<ClientActionButton>();
		
		// The map is built once and shared by every condition check below.
		Map<String,String> participantValues = event.getVentariParticipant().getValues().toMap();
		
		// The configured order of the buttons is kept. If a configuration has three buttons and
		// only the second one's condition matches, the participant gets a one-element list.
		event.getConfig().getActionButtons().stream().filter(ab -> conditionSrvc.matchingCondition(ab.getCondition(), participantValues) ).forEach(ab -> {
			buttons.add(new ClientActionButton(ab, event.getVentariParticipant(),event.getValueMap() , event.getLanguage() ));
		});
		
		event.getParticipant().setActionButtons(buttons);
	}
}
