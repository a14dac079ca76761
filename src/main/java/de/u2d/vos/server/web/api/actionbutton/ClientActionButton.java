/*
 * Flattens an ActionButton into a view for one participant: id, label and style class are copied,
 * the icon becomes its style class, and a Request is built from the action's request with the
 * participant, value map and language.
 */
package de.u2d.vos.server.web.api.actionbutton;

import de.u2d.vos.server.business.actionbutton.ActionButton;
import de.u2d.vos.server.ventari.ParticipantValueMap;
import de.u2d.vos.server.ventari.dto.Participant;

/**
 * JSON view of one action button shown for a participant. The request stays null unless the
 * button's action asks the user for input.
 */
public class ClientActionButton {

	private Integer id;
	private String label;
	private String icon;
	private String styleClass;
	private Request request;

	public ClientActionButton() {}

	public ClientActionButton(ActionButton ab, Participant ventariParticipant,
			ParticipantValueMap valueMap, String lang) {
		this.id = ab.getId();
		this.label = ab.getLabel();
		// A button may have no icon; the check leaves icon null instead of calling getStyleClass
		// on null.
		if (ab.getIcon() != null) {
			this.icon = ab.getIcon().getStyleClass();
		}
		this.styleClass = ab.getStyleClass();
		if (ab.getAction() != null && ab.getAction().getRequest() != null) {
			// Only the Request uses the participant, value map and language; the other fields are
			// the same for every participant.
			this.request = new Request(ab.getAction().getRequest(), ventariParticipant, valueMap, lang);
		}
	}

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getStyleClass() {
		return styleClass;
	}
	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}
	public Request getRequest() {
		return request;
	}
	public void setRequest(Request request) {
		this.request = request;
	}
}
