/*
 * Holds the creation data sent to a client: the BcrIntegration settings it inherits plus a list of
 * client fields, empty by default.
 */
package de.u2d.vos.server.web.api.creation;

import de.u2d.vos.server.web.api.bcr.BcrIntegration;
import de.u2d.vos.server.web.api.field.FieldList;

public class ClientCreation extends BcrIntegration {

	private FieldList fields = new FieldList();

	public FieldList getFields() {
		return fields;
	}

	public void setFields(FieldList fields) {
		this.fields = fields;
	}

}
