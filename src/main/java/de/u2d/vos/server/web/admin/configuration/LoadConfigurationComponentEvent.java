/*
 * Spring application event that gathers configuration components for one event id. The publisher
 * creates it with the id, listeners read getCurrentEventId and call add, and the publisher finally
 * reads getComponentMap.
 */
package de.u2d.vos.server.web.admin.configuration;

import de.u2d.vos.server.business.configuration.ConfigurationComponent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationEvent;

public class LoadConfigurationComponentEvent extends ApplicationEvent{

	private static final long serialVersionUID = 1L;
	
	
	private int currentEventId;
	public Map<String, List<ConfigurationComponent>> map;
	
	
	public LoadConfigurationComponentEvent(Object source, int currentEventId) {
		super(source);
		this.currentEventId = currentEventId;
		this.map = new HashMap<>();
	}
	
	
	
	/**
	 * Files components under the constant's name, for example "RULE", and creates the list on
	 * first use. Repeated calls for one key append to that list, and duplicates are kept.
	 */
	public void add(ConfigurationComponentKey componentKey, List<? extends ConfigurationComponent> components){
		String key = componentKey.name();
		
		if(!map.containsKey(key)){
			map.put(key, new ArrayList<>());
		}
		
		map.get(key).addAll(components);
	}
	
	
	/**
	 * @return the currentEventId
	 */
	public int getCurrentEventId() {
		return currentEventId;
	}
	
	/**
	 * @return the map
	 */
	public Map<String, List<ConfigurationComponent>> getComponentMap() {
		return map;
	}
	
	
}
