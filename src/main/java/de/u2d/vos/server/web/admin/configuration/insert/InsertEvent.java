/*
 * Root of the clone dialog for one source event. It holds the event's id, ventari id and name, one
 * InsertConfiguration tree per configuration, and a flat per-type list of the components used by
 * any of them. Card templates are set from outside. Components are collected in the same order
 * InsertConfiguration uses, but here each component appears only once per type. ConfigurationPage
 * reads the checked flags from all three lists after binding.
 */
package de.u2d.vos.server.web.admin.configuration.insert;

import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.configuration.ConfigurationComponent;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.web.admin.configuration.insert.InsertComponent.InsertComponentType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class InsertEvent extends InsertElement{
	
	private int ventariId;
	
	private List<InsertConfiguration> configurations;
	/**
	 * The key set stays fixed at every InsertComponentType from construction; each list is sorted
	 * by name once it is filled.
	 */
	private LinkedHashMap<InsertComponentType, List<InsertComponent>> components;
	/**
	 * Not set by any constructor, so it stays null until setCardTemplates is called.
	 * ConfigurationPage skips a null list.
	 */
	private List<InsertElement> cardTemplates;
	
	
	/**
	 * Pre-fills every type key with an empty list, so form binding and templates always find each
	 * type.
	 */
	public InsertEvent() {
		super();
		
		this.components = new LinkedHashMap<>();
		
		for(InsertComponentType type : InsertComponentType.values()){
			this.components.put(type, new ArrayList<>());
		}
	}

	
	public InsertEvent(Event e, List<Configuration> configs, Set<Integer> availableFields) {
		this();
		
		this.id = e.getId();
		this.ventariId = e.getVentariId();
		this.name = e.getName();
		
		// Configurations are sorted by name for display, independent of the component lists built
		// below.
		this.configurations = configs.stream()
			.map(c -> new InsertConfiguration(c, availableFields))
			.sorted(Comparator.comparing(InsertConfiguration::getName))
			.collect(Collectors.toList());
		
		// One component can be reached from several configurations; addComponent keeps only the
		// first occurrence per type. For example, two configurations sharing search 8 produce a
		// single SEARCH row.
		configs.forEach(c -> {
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
		});
		
		// Sorting has to wait until all configurations are walked, because rows are appended in
		// walk order.
		components.forEach((t, c) -> c.sort(Comparator.comparing(InsertElement::getName)));
	}
	
	
	private void addComponent(InsertComponentType ict, ConfigurationComponent cc, Set<Integer> availableFields){
		if(cc == null) return;
		
		List<InsertComponent> typeComponents = components.get(ict);
		// Deduplication compares ids within this type's list only, by scanning it linearly. The
		// same id under two types still gives two rows.
		if(typeComponents.stream().anyMatch(c -> c.getId().equals(cc.getId()))) return;
		
		List<InsertField> missingFields = cc.getUsedFields().stream()
				.filter(uf -> !availableFields.contains(uf.getVentariId()))
				.map(InsertField::new)
				.sorted(Comparator.comparing(InsertField::getName))
				.collect(Collectors.toList());
		
		typeComponents.add(new InsertComponent(cc, missingFields));
	}
	
	
	/**
	 * Unlike the component lists, the result keeps first-seen order and is not re-sorted;
	 * duplicates are merged by InsertField.equals.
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
	 * @return the ventariId
	 */
	public int getVentariId() {
		return ventariId;
	}


	
	/**
	 * @param ventariId the ventariId to set
	 */
	public void setVentariId(int ventariId) {
		this.ventariId = ventariId;
	}


	
	/**
	 * @return the configurations
	 */
	public List<InsertConfiguration> getConfigurations() {
		return configurations;
	}


	
	/**
	 * @param configurations the configurations to set
	 */
	public void setConfigurations(List<InsertConfiguration> configurations) {
		this.configurations = configurations;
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


	/**
	 * @return the cardTemplates
	 */
	public List<InsertElement> getCardTemplates() {
		return cardTemplates;
	}


	/**
	 * @param cardTemplates the cardTemplates to set
	 */
	public void setCardTemplates(List<InsertElement> cardTemplates) {
		this.cardTemplates = cardTemplates;
	}
}
