/*
 * JPA entity that joins a configuration to one field and stores the card-scan field name for that
 * field. Its whole identity is the composite id, so two assignments are equal when they point at
 * the same configuration and field.
 */
package de.u2d.vos.server.business.bcr;

import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldAssignment;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.validation.constraints.Size;

@Entity
@Table(name = "bcr_config_field")
public class BCRConfigField implements Serializable, FieldAssignment {

	private static final long serialVersionUID = 1L;
	
	@EmbeddedId
	private BCRConfigFieldId id;
	
	@Size(max = 100)
	private String cardScanField;
	
	/**
	 * Creates an empty key that the other constructor and setters fill in; getField would fail on
	 * a null id.
	 */
	public BCRConfigField() {
		id = new BCRConfigFieldId();
	}

	public BCRConfigField(BCRConfig bcrConfig, Field field) {
		this();
		id.setBcrConfig(bcrConfig);
		id.setField(field);
	}
	
	/**
	 * A null id in the source stays null in the copy; configuration and field references are
	 * shared.
	 */
	public BCRConfigField(BCRConfigField bcrField) {
		// own id instance, so changes on the copy's id don't affect the original
		this.id = bcrField.id != null ? new BCRConfigFieldId(bcrField.id.getBcrConfig(), bcrField.id.getField()) : null;
		this.cardScanField = bcrField.cardScanField;
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(id);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		BCRConfigField other = (BCRConfigField) obj;
		return Objects.equals(id, other.id);
	}

	/**
	 * False for both null and the empty string.
	 */
	public boolean hasCardScanField() {
		return cardScanField != null && !cardScanField.isEmpty();
	}
	
	@Override
	public Field getField() {
		return id.getField();
	}
	
	public BCRConfigFieldId getId() {
		return id;
	}
	public void setId(BCRConfigFieldId id) {
		this.id = id;
	}
	
	
	public String getCardScanField() {
		return cardScanField;
	}
	public void setCardScanField(String cardScanField) {
		this.cardScanField = cardScanField;
	}

	
}
