/*
 * Composite key made of a configuration and a field. Its hash comes from the configuration's id,
 * so it changes when that id is assigned or the configuration is swapped. Don't keep keys in
 * hash-based collections across such changes.
 */
package de.u2d.vos.server.business.bcr;

import de.u2d.vos.server.business.field.Field;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Embeddable;
import javax.persistence.ManyToOne;

@Embeddable
public class BCRConfigFieldId implements Serializable {
	
	private static final long serialVersionUID = 2L;

	@ManyToOne
	private BCRConfig bcrConfig;
	
	@ManyToOne
	private Field field;
	
	/**
	 * JPA needs the no-argument constructor to build instances when loading.
	 */
	public BCRConfigFieldId() {
		
	}

	public BCRConfigFieldId(BCRConfig bcrConfig, Field field) {
		this.bcrConfig = bcrConfig;
		this.field = field;
	}

	@Override
	public int hashCode() {
		return Objects.hash(bcrConfig, field);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		BCRConfigFieldId other = (BCRConfigFieldId) obj;
		return Objects.equals(bcrConfig, other.bcrConfig) && Objects.equals(field, other.field);
	}

	public BCRConfig getBcrConfig() {
		return bcrConfig;
	}
	public void setBcrConfig(BCRConfig bcrConfig) {
		this.bcrConfig = bcrConfig;
	}
	
	public Field getField() {
		return field;
	}
	public void setField(Field field) {
		this.field = field;
	}
	
}
