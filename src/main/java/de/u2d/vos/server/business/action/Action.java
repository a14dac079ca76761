/*
 * Persistent step attached to an event, made of a name plus an optional impact, an optional
 * request and an optional notification. The copy constructor builds new Impact and Notification
 * objects from the source's parts but shares the event reference, so ActionService.cloneToEvent
 * can swap in parts cloned for another event and save the result as a new row. Equality and
 * hashing rest on the database id alone, and getUsedFields merges the fields used by whichever
 * parts are present.
 */
package de.u2d.vos.server.business.action;

import de.u2d.vos.server.business.ValueType;
import de.u2d.vos.server.business.configuration.ConfigurationComponent;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.impact.Impact;
import de.u2d.vos.server.business.notification.Notification;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@SequenceGenerator(name="action_generator", sequenceName="action_seq", allocationSize=1)
public class Action implements Serializable, ConfigurationComponent {

	private static final long serialVersionUID = 2L;
	
	@Id
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="action_generator")
	private Integer id;
	
	@ManyToOne
	@NotNull
	private Event event;
	
	@Size(min=1, max=100)
	private String name;
	
	@ManyToOne
	private Impact impact;
	
	@ManyToOne
	private Notification request;
	
	@ManyToOne
	private Notification notification;
	
	/**
	 * ActionService.cloneToEvent stores here the id of the action the copy was made from.
	 */
	private Integer originalId;
	
	/**
	 * A new action starts with an empty Impact; ActionService.saveAction drops it again if it
	 * still has no fields.
	 */
	public Action() {
		this.impact = new Impact();
	}
	
	/**
	 * The id is copied too, so a copy equals its source until the caller clears the id, as
	 * cloneToEvent does.
	 */
	public Action(Action action) {
		this.id = action.id;
		this.event = action.event;
		this.name = action.name;
		this.originalId = action.originalId;
		if (action.impact!=null) {
			this.impact = new Impact(action.impact);
		}
		if (action.request!=null) {
			this.request = new Notification(action.request);
		}
		if (action.notification!=null) {
			this.notification = new Notification(action.notification);
		}
	}
	
	@Override
	public int hashCode() {
		// Only the id counts, so the hash changes once save assigns an id.
		return Objects.hash(id);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Classes must match exactly, so an instance of a subclass never equals an Action. Two
		// unsaved actions, both with a null id, compare equal because Objects.equals(null, null)
		// is true.
		if (getClass() != obj.getClass())
			return false;
		Action other = (Action) obj;
		return Objects.equals(id, other.id);
	}

	
	/**
	 * False when there is no impact, and also when the impact has no fields, since anyMatch on an
	 * empty stream is false.
	 */
	public boolean hasImpactField(ValueType valueType) {
		if(this.impact!=null) {
			return this.impact.getFields().stream().anyMatch(f -> f.getValueType().equals(valueType));
		}
		return false;
	}
		
	
	@Override
	public Set<Field> getUsedFields() {
		// A new set is built on each call and is empty when all three parts are null; a field used
		// by several parts appears once, as judged by Field's equals.
		Set<Field> used = new HashSet<>();
		if (this.notification!=null) {
			used.addAll(this.notification.getUsedFields());
		}
		if (this.request!=null) {
			used.addAll(this.request.getUsedFields());
		}
		if (this.impact!=null) {
			used.addAll(this.impact.getUsedFields());
		}
		return used;
	}
	
	@Override
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Override
	public Event getEvent() {
		return event;
	}

	public void setEvent(Event event) {
		this.event = event;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Impact getImpact() {
		return impact;
	}

	public void setImpact(Impact impact) {
		this.impact = impact;
	}

	public Notification getRequest() {
		return request;
	}

	public void setRequest(Notification request) {
		this.request = request;
	}

	public Notification getNotification() {
		return notification;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}

	public Integer getOriginalId() {
		return originalId;
	}

	public void setOriginalId(Integer originalId) {
		this.originalId = originalId;
	}
	
}
