/*
 * JPA entity for one entry in a configuration's module list. The entry is either a built-in module
 * or a quick search, chosen by type. It carries flags for active, start entry, shown in navigation
 * and shown in the sidebar, plus a sort position. Identity is a UUID string created in the
 * constructor, and equals and hashCode use only that id.
 */
package de.u2d.vos.server.business.configuration;

import de.u2d.vos.server.business.quicksearch.QuickSearch;

import java.io.Serializable;
import java.util.Objects;
import java.util.UUID;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class ModuleActivation implements Serializable {
	private static final long serialVersionUID = 1L;

	@Id
	private String id;
	@ManyToOne
	private Configuration configuration;
	/**
	 * Stored by enum name. MODULE entries set module, QUICKSEARCH entries set quickSearchId, and
	 * the other field stays null.
	 */
	@Enumerated(EnumType.STRING)
	private ModuleActivationType type;
	private boolean active;
	private boolean start;
	private boolean navigation;
	private boolean sidebar;
	
	@Enumerated(EnumType.STRING)
	private ConfigModule module;
	/**
	 * Holds only the quick search id, not an entity reference.
	 */
	private Integer quickSearchId;
	private int sort;
	
	public ModuleActivation() {
		// The id is set at construction rather than by the database, so equals and hashCode are
		// stable before the first save.
		id = UUID.randomUUID().toString();
		active = true;
		start = false;
		navigation = true;
		sidebar = true;
		// Integer.MAX_VALUE is larger than any other int, so an entry with no assigned position
		// compares after all positioned ones.
		sort = Integer.MAX_VALUE;
	}

	public ModuleActivation(Configuration configuration, ConfigModule configModule) {
		this();
		this.type = ModuleActivationType.MODULE;
		this.configuration = configuration;
		this.module = configModule;
	}
	
	public ModuleActivation(Configuration configuration, QuickSearch quickSearch) {
		this();
		this.type = ModuleActivationType.QUICKSEARCH;
		this.configuration = configuration;
		this.quickSearchId = quickSearch.getId();
	}
	
	public ModuleActivation(ModuleActivation moduleActivation) {
		// The copy keeps the same id and configuration, so it equals its source and maps to the
		// same row.
		this.id = moduleActivation.id;
		this.configuration = moduleActivation.configuration;
		this.type = moduleActivation.type;
		this.active = moduleActivation.active;
		this.start = moduleActivation.start;
		this.navigation = moduleActivation.navigation;
		this.sidebar = moduleActivation.sidebar;
		this.module = moduleActivation.module;
		this.quickSearchId = moduleActivation.quickSearchId;
		this.sort = moduleActivation.sort;
	}

	@Override
	public int hashCode() {
		return Objects.hash(id);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Uses getClass rather than instanceof, so a subclass instance never equals a plain
		// ModuleActivation.
		if (obj == null || getClass() != obj.getClass())
			return false;
		ModuleActivation other = (ModuleActivation) obj;
		return Objects.equals(id, other.id);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	public ModuleActivationType getType() {
		return type;
	}

	public void setType(ModuleActivationType type) {
		this.type = type;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isStart() {
		return start;
	}

	public void setStart(boolean start) {
		this.start = start;
	}

	public boolean isNavigation() {
		return navigation;
	}

	public void setNavigation(boolean navigation) {
		this.navigation = navigation;
	}

	public boolean isSidebar() {
		return sidebar;
	}

	public void setSidebar(boolean sidebar) {
		this.sidebar = sidebar;
	}
	
	public ConfigModule getModule() {
		return module;
	}

	public void setModule(ConfigModule module) {
		this.module = module;
	}

	public Integer getQuickSearchId() {
		return quickSearchId;
	}

	public void setQuickSearchId(Integer quickSearchId) { 
		this.quickSearchId = quickSearchId;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
}
