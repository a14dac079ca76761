/*
 * Wraps a single Field as a FieldAssignment for the helper list built in SMSConfig.
 */
package de.u2d.vos.server.business.sms;

import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldAssignment;

public class SMSConfigField implements FieldAssignment {
	private Field field;
	
	public SMSConfigField(Field field) {
		this.field = field;
	}

	@Override
	public Field getField() {
		return field;
	}
}
