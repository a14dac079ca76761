/*
 * Names one field that a component uses but the target event lacks, by ventari id and
 * getName().getDe(). equals and hashCode both use these two values, so distinct() in
 * getMissingFields merges identical entries.
 */
package de.u2d.vos.server.web.admin.configuration.insert;

import de.u2d.vos.server.business.field.Field;

import java.util.Objects;

public class InsertField {

	private int ventariId;
	private String name;
	
	
	public InsertField() {
		super();
	}

	
	/**
	 * Copies only the ventari id and the getDe() text of the name; later changes to the Field are
	 * not seen.
	 */
	public InsertField(Field field) {
		super();
		this.ventariId = field.getVentariId();
		this.name = field.getName().getDe();
	}
	
	
	@Override
	public int hashCode() {
		return Objects.hash(ventariId, name);
	}
	
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null || getClass() != obj.getClass()) return false;
		InsertField other = (InsertField) obj;
		return Objects.equals(ventariId, other.ventariId) && Objects.equals(name, other.name);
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
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
}
