/*
 * Response listing recognized values, one entry per business field, with the field's name in the
 * request language.
 */
package de.u2d.vos.server.web.api.bcr;

import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.web.api.DefaultApiResponse;

import java.util.ArrayList;
import java.util.List;

public class BcrResult extends DefaultApiResponse {
	
	private List<BcrField> fields = new ArrayList<BcrField>();
	
	/**
	 * Only same-package code such as BcrApi can add entries. The name is looked up in the field's
	 * name by language code, for example "de".
	 */
	void addField(Field f, String lang, String value) {
		fields.add(new BcrField(f.getId(), f.getName().get(lang), value));
	}

	public List<BcrField> getFields() {
		return fields;
	}

	public void setFields(List<BcrField> fields) {
		this.fields = fields;
	}
}
