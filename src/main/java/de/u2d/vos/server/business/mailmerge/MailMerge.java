/*
 * JPA entity holding the name, description and scope of a mail merge together with its VENTARI
 * number and the Event it belongs to. The local id comes from mailmerge_seq one value at a time
 * and is the only basis of equality, so two copies of the same remote mail merge with different
 * local ids are distinct.
 */
package de.u2d.vos.server.business.mailmerge;

import de.u2d.vos.server.business.event.Event;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;

/**
 * Local copy of a mail merge (document) of a VENTARI event, kept in step by
 * VentariService.readMailMerge. Configs assign it through MailMergeAssignment.
 */
@Entity
@SequenceGenerator(name = "mailmerge_generator", sequenceName = "mailmerge_seq", allocationSize = 1)
public class MailMerge implements Serializable {
	
	private static final long serialVersionUID = 2L;
	
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "mailmerge_generator")
	private Integer id;
	
	/**
	 * Many mail merges can point to one event; the reference is stored as a foreign key in this
	 * table.
	 */
	@ManyToOne
	private Event event;
	
	/**
	 * Id of the mail merge at VENTARI.
	 */
	private int ventariId;
	
	private String name;
	
	private String description;
	
	private String scope;
	
	public MailMerge() {}
	
	
	/**
	 * Equality and hash use only the id.
	 */
	@Override
	public int hashCode() {
		// A null id before saving gives every unsaved instance the same hash.
		return Objects.hash(id);
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if ((obj == null) || (getClass() != obj.getClass())) {
			return false;
		}
		final MailMerge other = (MailMerge) obj;
		// Unsaved instances, both with a null id, count as equal.
		return Objects.equals(id, other.id);
	}
	
	
	public Integer getId() {
		return id;
	}
	
	public void setId(final Integer id) {
		this.id = id;
	}
	
	public Event getEvent() {
		return event;
	}
	
	public void setEvent(final Event event) {
		this.event = event;
	}
	
	public int getVentariId() {
		return ventariId;
	}
	
	public void setVentariId(final int ventariId) {
		this.ventariId = ventariId;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(final String name) {
		this.name = name;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(final String description) {
		this.description = description;
	}
	
	public String getScope() {
		return scope;
	}
	
	public void setScope(final String scope) {
		this.scope = scope;
	}
	
}
