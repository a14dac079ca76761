/*
 * Builds a message that also asks for input. Each field of the notification becomes a ClientField,
 * prefilled with the participant's current value for the same token, and the fields are kept in
 * configured order.
 */
package de.u2d.vos.server.web.api.actionbutton;

import de.u2d.vos.server.business.notification.Notification;
import de.u2d.vos.server.business.notification.NotificationField;
import de.u2d.vos.server.ventari.ParticipantValueMap;
import de.u2d.vos.server.ventari.dto.Participant;
import de.u2d.vos.server.web.api.Message;
import de.u2d.vos.server.web.api.field.ClientField;
import de.u2d.vos.server.web.api.field.FieldList;

public class Request extends Message {	
		
	private FieldList fields = new FieldList();

	public Request() {}
	
	/**
	 * A notification with no fields, or with a null field list, yields a request with an empty
	 * field list.
	 */
	public Request(Notification notification, Participant ventariParticipant, 
			ParticipantValueMap valueMap, String lang) {
		super(notification, valueMap, lang);
		if (notification.getFields()!=null&&!notification.getFields().isEmpty()) {
			for (NotificationField nf : notification.getFields())  {
				ClientField field = new ClientField(nf, lang);
				// Only the first participant field with a matching token supplies the value. When
				// none matches, the field keeps whatever ClientField set.
				ventariParticipant.getFields().stream()
						.filter(pf -> pf.getToken().equals(nf.getField().getToken()))
						.findFirst()
						.ifPresent(pf -> field.setValue(pf.getValue()));	
				// The upload type's enum name is passed to the client as the field's write
				// decoration.
				if (nf.getUploadType() != null) {
					field.setWriteDecoration(nf.getUploadType().name());
				}
				fields.add(field);
			}
		}
	}

	public FieldList getFields() {
		return fields;
	}

	public void setFields(FieldList fields) {
		this.fields = fields;
	}

}
