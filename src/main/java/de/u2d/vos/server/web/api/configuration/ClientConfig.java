/*
 * Client-facing view of one configuration, serialized as JSON. The id, event, name, timeouts,
 * search limit and modules are filled when the build event is created. Optional sections such as
 * participant, creation, search, lead management, theme and serial printing stay null until
 * something sets them.
 */
package de.u2d.vos.server.web.api.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

import de.u2d.vos.server.web.api.creation.ClientCreation;
import de.u2d.vos.server.web.api.leadmanagement.ClientLeadManagement;
import de.u2d.vos.server.web.api.participant.ParticipantConfig;
import de.u2d.vos.server.web.api.search.SearchConfig;

import java.util.ArrayList;
import java.util.List;

public class ClientConfig {
	
	private Integer id;
	private ClientEvent event;
	private String name;
	/**
	 * A primitive, so it always serializes as a number. idleTimeout is an Integer and can be null.
	 */
	private int connectionTimeout;
	private Integer idleTimeout;
	/**
	 * Starts as an empty list so the builder can add modules straight away without a setter call.
	 */
	private List<ClientModule> modules = new ArrayList<>();
	private boolean configButtons;
	private String onScreenKeyboard;
	private boolean directAccreditation;
	/**
	 * Serialized under the JSON name "default", because default is a Java keyword and cannot be a
	 * field name.
	 */
	@JsonProperty("default") 
	private boolean isDefault;
	private ParticipantConfig participant;
	private ClientCreation creation;
	private SearchConfig search;
	private ClientLeadManagement leadManagement;
	/**
	 * Holds an Integer theme value, not a theme object. It stays null when no one sets it.
	 */
	private Integer theme;
	/**
	 * Null until a listener needs it. The card print listener creates it only when there are
	 * templates to add.
	 */
	private SerialPrinting serialPrinting;
	private int searchLimit;
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public ClientEvent getEvent() {
		return event;
	}
	public void setEvent(ClientEvent event) {
		this.event = event;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getConnectionTimeout() {
		return connectionTimeout;
	}
	public void setConnectionTimeout(int connectionTimeout) {
		this.connectionTimeout = connectionTimeout;
	}
	public Integer getIdleTimeout() {
		return idleTimeout;
	}
	public void setIdleTimeout(Integer idleTimeout) {
		this.idleTimeout = idleTimeout;
	}
	public List<ClientModule> getModules() {
		return modules;
	}
	public void setModules(List<ClientModule> modules) {
		this.modules = modules;
	}
	public boolean isConfigButtons() {
		return configButtons;
	}
	public void setConfigButtons(boolean configButtons) {
		this.configButtons = configButtons;
	}
	public String getOnScreenKeyboard() {
		return onScreenKeyboard;
	}
	public void setOnScreenKeyboard(String onScreenKeyboard) {
		this.onScreenKeyboard = onScreenKeyboard;
	}
	public boolean isDirectAccreditation() {
		return directAccreditation;
	}
	public void setDirectAccreditation(boolean directAccreditation) {
		this.directAccreditation = directAccreditation;
	}
	public boolean isDefault() {
		return isDefault;
	}
	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
	public ParticipantConfig getParticipant() {
		return participant;
	}
	public void setParticipant(ParticipantConfig participant) {
		this.participant = participant;
	}
	public ClientCreation getCreation() {
		return creation;
	}
	public void setCreation(ClientCreation creation) {
		this.creation = creation;
	}
	public SearchConfig getSearch() {
		return search;
	}
	public void setSearch(SearchConfig search) {
		this.search = search;
	}
	public ClientLeadManagement getLeadManagement() {
		return leadManagement;
	}
	public void setLeadManagement(ClientLeadManagement leadManagement) {
		this.leadManagement = leadManagement;
	}
	public Integer getTheme() {
		return theme;
	}
	public void setTheme(Integer theme) {
		this.theme = theme;
	}
	public SerialPrinting getSerialPrinting() {
		return serialPrinting;
	}
	public void setSerialPrinting(SerialPrinting serialPrinting) {
		this.serialPrinting = serialPrinting;
	}
	/**
	 * The getter boxes the primitive field, so it never returns null.
	 */
	public Integer getSearchLimit() {
		return searchLimit;
	}
	public void setSearchLimit(int searchLimit) {
		this.searchLimit = searchLimit;
	}
}
