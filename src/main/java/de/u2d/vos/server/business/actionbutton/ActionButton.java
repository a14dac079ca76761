/*
 * Persistent button configured for an event: an optional icon, label and style class, plus an
 * optional condition and the action it triggers. The copy constructor copies the plain values and
 * builds new Condition and Action objects from the source's while sharing the event reference;
 * ActionButtonService then replaces those parts when it clones the button to another event.
 * Equality and hashing rest on the database id alone, getName reports the label, and getUsedFields
 * unites the fields of the condition and the action.
 */
package de.u2d.vos.server.business.actionbutton;

import de.u2d.vos.server.business.FontAwesome;
import de.u2d.vos.server.business.action.Action;
import de.u2d.vos.server.business.condition.Condition;
import de.u2d.vos.server.business.configuration.ConfigurationComponent;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.field.Field;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@SequenceGenerator(name="action_button_generator", sequenceName="action_button_seq", allocationSize=1)
public class ActionButton implements Serializable, ConfigurationComponent {

	private static final long serialVersionUID = 2L;
	
	@Id
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="action_button_generator")
	private Integer id;
	
	@ManyToOne
	@NotNull
	private Event event;

	/**
	 * The icon is stored as the constant's name, so renaming a FontAwesome constant breaks rows
	 * already stored.
	 */
	@Enumerated(EnumType.STRING)
	private FontAwesome icon;
	
	/**
	 * Label and style class have no minimum length, so empty and null values pass validation.
	 */
	@Size(max=100)
	private String label;
	
	@Size(max=100)
	private String styleClass;
	
	@ManyToOne
	private Condition condition;
	
	@ManyToOne
	private Action action;
	
	/**
	 * ActionButtonService.cloneToEvent stores here the id of the button the copy was made from.
	 */
	private Integer originalId;
	
	/**
	 * A new button starts with an empty Condition and a new Action, and that Action in turn holds
	 * an empty Impact.
	 */
	public ActionButton() {
		this.condition = new Condition();
		this.action = new Action();
	}
	
	/**
	 * The copied Action keeps its source's id, so it still equals the source's action;
	 * cloneToEvent later replaces it.
	 */
	public ActionButton(ActionButton actionButton) {
		this.id = actionButton.id;
		this.event = actionButton.event;
		this.icon = actionButton.icon;
		this.styleClass = actionButton.styleClass;
		this.label = actionButton.label;
		this.originalId = actionButton.originalId;
		if (actionButton.condition!=null) {
			this.condition = new Condition(actionButton.condition);
		}
		if (actionButton.action!=null) {
			this.action = new Action(actionButton.action);
		}
	}
	
	@Override
	public int hashCode() {
		// Only the id counts, so two unsaved buttons with null ids are equal, and the hash changes
		// once an id is assigned.
		return Objects.hash(id);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ActionButton other = (ActionButton) obj;
		return Objects.equals(id, other.id);
	}

	@Override
	public Set<Field> getUsedFields() {
		// The fields of the action include those of its impact, request and notification, as
		// Action.getUsedFields gathers them.
		Set<Field> used = new HashSet<>();
		if (this.condition!=null) {
			used.addAll(this.condition.getUsedFields());
		}
		if (this.action!=null) {
			used.addAll(this.action.getUsedFields());
		}
		return used;
	}
	
	@Override
	public String getName() {
		// Can be null, since a label isn't required.
		return this.label;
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

	public FontAwesome getIcon() {
		return icon;
	}

	public void setIcon(FontAwesome icon) {
		this.icon = icon;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getStyleClass() {
		return styleClass;
	}

	public void setStyleClass(String styleClass) {
		this.styleClass = styleClass;
	}

	public Condition getCondition() {
		return condition;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public Integer getOriginalId() {
		return originalId;
	}

	public void setOriginalId(Integer originalId) {
		this.originalId = originalId;
	}
	
}
