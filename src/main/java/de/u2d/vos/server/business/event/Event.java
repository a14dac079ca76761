/*
 * JPA entity for an event that links a local, sequence-numbered id to the event's number on its
 * Ventari system and to the Theme used for it. Equality and hash use only the local id, so an
 * event compares reliably only after persisting has assigned that id.
 */
package de.u2d.vos.server.business.event;

import de.u2d.vos.server.business.system.VentariSystem;
import de.u2d.vos.server.business.theme.Theme;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;

/**
 * An event of a Ventari system, known there by its ventariId. Its field groups are read from the
 * system by VentariService; every configuration component belongs to one event.
 */
@Entity
@SequenceGenerator(name="event_generator", sequenceName="event_seq", allocationSize=1)
public class Event implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The allocationSize of 1 in the class annotation makes every new row fetch the next event_seq
	 * value instead of reserving a block.
	 */
	@Id
	@GeneratedValue(strategy=GenerationType.SEQUENCE, generator="event_generator")
	private Integer id;

	@ManyToOne
	private VentariSystem system;

	/**
	 * The event's number on the remote system, kept apart from the local id.
	 */
	private int ventariId;

	private String name;

	@ManyToOne
	private Theme theme;

	public Event() {}

	@Override
	public int hashCode() {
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
		Event other = (Event) obj;
		// Unsaved events all have a null id and therefore count as equal.
		return Objects.equals(id, other.id);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public VentariSystem getSystem() {
		return system;
	}

	public void setSystem(VentariSystem system) {
		this.system = system;
	}

	public int getVentariId() {
		return ventariId;
	}

	public void setVentariId(int ventariId) {
		this.ventariId = ventariId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Theme getTheme() {
		return theme;
	}

	public void setTheme(Theme theme) {
		this.theme = theme;
	}
}
