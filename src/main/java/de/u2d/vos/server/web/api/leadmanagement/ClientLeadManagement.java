/*
 * Client-side view of a lead management for one language: it holds the completion as text and the
 * fields converted to client fields, and it extends the barcode-reader integration base so a
 * reader setup can be attached after construction.
 */
package de.u2d.vos.server.web.api.leadmanagement;

import de.u2d.vos.server.business.leadmanagement.LeadManagement;
import de.u2d.vos.server.web.api.bcr.BcrIntegration;
import de.u2d.vos.server.web.api.field.ClientField;
import de.u2d.vos.server.web.api.field.FieldList;

public class ClientLeadManagement extends BcrIntegration {
	
	private String completion;
	private FieldList fields = new FieldList();

	public ClientLeadManagement() {
	}
	
	/**
	 * Completion stays null when the source has none. Each source field becomes one ClientField in
	 * the given language, added in the source's iteration order.
	 */
	public ClientLeadManagement(LeadManagement lm, String lang) {
		this();
		if(lm.getCompletion() != null) {
			this.completion = lm.getCompletion().toString();
		}
		lm.getFields().forEach(lf -> fields.add(new ClientField(lf, lang)));
	}

	public String getCompletion() {
		return completion;
	}

	public void setCompletion(String completion) {
		this.completion = completion;
	}

	public FieldList getFields() {
		return fields;
	}

	public void setFields(FieldList fields) {
		this.fields = fields;
	}

}
