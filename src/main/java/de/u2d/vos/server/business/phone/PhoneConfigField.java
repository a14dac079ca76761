/*
 * Wraps a single Field as a FieldAssignment so PhoneConfig's fields helper can handle phone fields
 * like other field assignments.
 */
package de.u2d.vos.server.business.phone;

import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldAssignment;

public class PhoneConfigField implements FieldAssignment {
	private Field field;
	
	public PhoneConfigField(Field field) {
		this.field = field;
	}
	

	@Override
	public Field getField() {
		return field;
	}
}
