/*
 * Shows one Configuration as a tree of its components for the clone dialog, grouped by
 * InsertComponentType. Every type key is created up front in enum order, so templates iterate the
 * same fixed sequence even when a type has no rows. Each component row lists the fields it uses
 * whose ventari ids are not in availableFields. getMissingFields then merges those lists across
 * all rows.
 */
package de.u2d.vos.server.web.admin.configuration.insert;

import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.configuration.ConfigurationComponent;
import de.u2d.vos.server.web.admin.configuration.insert.InsertComponent.InsertComponentType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class InsertConfiguration extends InsertElement {
	
	private LinkedHashMap<InsertComponentType, List<InsertComponent>> components;
	
	
	public InsertConfiguration() {
		super();
		
		this.components = new LinkedHashMap<>();
		
		for(InsertComponentType type : InsertComponentType.values()){
			this.components.put(type, new ArrayList<>());
		}
	}

	
	/**
	 * Walks each component getter. Quick searches, action buttons and rules may yield several rows
	 * each. Actions nested under buttons and rules go under ACTION, and BCR configs nested under
	 * participant, creation and lead management go under BCR, each guarded against a null parent.
	 * No deduplication happens here, so an action referenced by two buttons is listed twice.
	 */
	public InsertConfiguration(Configuration c, Set<Integer> availableFields) {
		this();
		
		this.id = c.getId();
		this.name = c.getName();
		this.checked = false;
		
		addComponent(InsertComponentType.PARTICIPANT, c.getParticipantConfig(), availableFields);
		addComponent(InsertComponentType.CREATION, c.getCreation(), availableFields);
		addComponent(InsertComponentType.SEARCH, c.getSearch(), availableFields);
		c.getQuickSearches().forEach(qs ->
			addComponent(InsertComponentType.QUICKSEARCH, qs, availableFields));
		addComponent(InsertComponentType.ACCREDITATION, c.getAccreditation(), availableFields);
		addComponent(InsertComponentType.LEADMANAGEMENT, c.getLeadManagement(), availableFields);
		c.getActionButtons().forEach(ab -> {
			addComponent(InsertComponentType.ACTIONBUTTON, ab, availableFields);
			
			if(ab.getAction() != null) addComponent(InsertComponentType.ACTION, ab.getAction(), availableFields);
		});
		c.getRules().forEach(r -> {
			addComponent(InsertComponentType.RULE, r, availableFields);
			
			if(r.getAction() != null) addComponent(InsertComponentType.ACTION, r.getAction(), availableFields);
		});
		addComponent(InsertComponentType.CARDPRINT, c.getCardPrintConfig(), availableFields);
		addComponent(InsertComponentType.MAILMERGE, c.getMailMergeConfig(), availableFields);
		addComponent(InsertComponentType.PHONE, c.getPhoneConfig(), availableFields);
		addComponent(InsertComponentType.SMS, c.getSmsConfig(), availableFields);
		if(c.getParticipantConfig() != null) 
			addComponent(InsertComponentType.BCR, c.getParticipantConfig().getBcrConfig(), availableFields);
		if(c.getCreation() != null) 
			addComponent(InsertComponentType.BCR, c.getCreation().getBcrConfig(), availableFields);
		if(c.getLeadManagement() != null) 
			addComponent(InsertComponentType.BCR, c.getLeadManagement().getBcrConfig(), availableFields);
	}
	
	
	/**
	 * Null components are skipped, so callers may pass optional getters directly. For example,
	 * used fields with ventari ids 10 and 11 and availableFields {10} give one missing entry, for
	 * field 11; entries are sorted by name.
	 */
	private void addComponent(InsertComponentType ict, ConfigurationComponent cc, Set<Integer> availableFields){
		if(cc == null) return;
		
		List<InsertField> missingFields = cc.getUsedFields().stream()
				.filter(uf -> !availableFields.contains(uf.getVentariId()))
				.map(InsertField::new)
				.sorted(Comparator.comparing(InsertField::getName))
				.collect(Collectors.toList());
		
		components.get(ict).add(new InsertComponent(cc, missingFields));
	}
	
	
	/**
	 * Flattens the missing fields of every row and drops repeats through InsertField.equals
	 * (ventari id plus name), keeping first-seen order.
	 */
	public List<InsertField> getMissingFields() {
		if(components == null) return new ArrayList<>();
		
		return components.entrySet().stream()
				.flatMap(e -> e.getValue().stream())
				.flatMap(ic -> ic.getMissingFields().stream())
				.distinct()
				.collect(Collectors.toList());
	}

	
	/**
	 * @return the components
	 */
	public LinkedHashMap<InsertComponentType, List<InsertComponent>> getComponents() {
		return components;
	}

	
	/**
	 * @param components the components to set
	 */
	public void setComponents(LinkedHashMap<InsertComponentType, List<InsertComponent>> components) {
		this.components = components;
	}
}
