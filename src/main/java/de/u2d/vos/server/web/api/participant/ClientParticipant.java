/*
 * Response object for one participant as sent to the client: its id, one value per configured
 * field, display flags, optional lists of action buttons, card templates and documents, and SMS
 * data. The messages inherited from DefaultApiResponse are where the API attaches its success
 * alerts.
 */
package de.u2d.vos.server.web.api.participant;

import de.u2d.vos.server.web.api.DefaultApiResponse;
import de.u2d.vos.server.web.api.actionbutton.ClientActionButton;
import de.u2d.vos.server.web.api.cardprint.ClientCardTemplate;
import de.u2d.vos.server.web.api.mailmerge.ClientMailMerge;
import de.u2d.vos.server.web.api.sms.SMSData;

import java.util.ArrayList;
import java.util.List;

public class ClientParticipant extends DefaultApiResponse {
	
	private Integer id;
	/**
	 * Starts as an empty list and is handed out live, so the build event and its listeners add and
	 * edit entries in place; setFieldValues swaps the whole list instead.
	 */
	private List<ParticipantFieldValue> fieldValues;
	
	/**
	 * All three flags stay false until a listener or caller sets them.
	 */
	private boolean accreditationDisabled = false;
	private boolean printDisabled = false;
	
	private boolean readonly = false;
	private String styleClass;
	
	/**
	 * Unlike fieldValues, this list and the other lists stay null until they are set.
	 */
	private List<ClientActionButton> actionButtons;
	
	private SMSData sms;
	
	private List<ClientCardTemplate> cardTemplates;
	private List<ClientMailMerge> documents;
	
	
	public ClientParticipant() {
		this.fieldValues = new ArrayList<>();
	}

	public Integer getId() {
		return id;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}

	public List<ParticipantFieldValue> getFieldValues() {
		return fieldValues;
	}

	public void setFieldValues(List<ParticipantFieldValue> fieldValues) {
		this.fieldValues = fieldValues;
	}  
	
	public boolean isAccreditationDisabled() {
		return accreditationDisabled;
	}
	
	public void setAccreditationDisabled(boolean accreditationDisabled) {
		this.accreditationDisabled = accreditationDisabled;
	}
	
	public boolean isPrintDisabled() {
		return printDisabled;
	}
	
	public void setPrintDisabled(boolean printDisabled) {
		this.printDisabled = printDisabled;
	}
	
	public boolean isReadonly() {
		return readonly;
	}
	
	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}
	
	public String getStyleClass() {
		return styleClass;
	}
	
	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

	public List<ClientActionButton> getActionButtons() {
		return actionButtons;
	}

	public void setActionButtons(List<ClientActionButton> actionButtons) {
		this.actionButtons = actionButtons;
	}

	public SMSData getSms() {
		return sms;
	}

	public void setSms(SMSData sms) {
		this.sms = sms;
	}

	public List<ClientCardTemplate> getCardTemplates() {
		return cardTemplates;
	}

	public void setCardTemplates(List<ClientCardTemplate> cardTemplates) {
		this.cardTemplates = cardTemplates;
	}

	public List<ClientMailMerge> getDocuments() {
		return documents;
	}

	public void setDocuments(List<ClientMailMerge> documents) {
		this.documents = documents;
	}
	
}
