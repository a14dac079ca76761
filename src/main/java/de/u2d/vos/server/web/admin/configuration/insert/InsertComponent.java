/*
 * Form row for one configuration component offered for cloning. It carries the inherited id, name
 * and checked flag, plus the used fields that the target event lacks. InsertComponentType also has
 * ACTION, which ConfigurationComponentKey lacks.
 */
package de.u2d.vos.server.web.admin.configuration.insert;

import de.u2d.vos.server.business.configuration.ConfigurationComponent;

import java.util.List;

public class InsertComponent extends InsertElement {

	public static enum InsertComponentType {
		PARTICIPANT,
		CREATION,
		SEARCH,
		QUICKSEARCH,
		ACCREDITATION,
		LEADMANAGEMENT,
		ACTION,
		ACTIONBUTTON,
		RULE,
		CARDPRINT,
		MAILMERGE,
		BCR,
		PHONE,
		SMS
	}
	
	
	private List<InsertField> missingFields;

	
	public InsertComponent() {
		super();
	}
	
	/**
	 * Rows always start unchecked, and missingFields is stored as given.
	 */
	public InsertComponent(ConfigurationComponent cc, List<InsertField> missingFields) {
		super();
		this.id = cc.getId();
		this.name = cc.getName();
		this.checked = false;
		
		this.missingFields = missingFields;
	}

	
	public List<InsertField> getMissingFields() {
		return missingFields;
	}

	
	public void setMissingFields(List<InsertField> missingFields) {
		this.missingFields = missingFields;
	}

}
