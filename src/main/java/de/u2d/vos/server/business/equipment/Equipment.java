package de.u2d.vos.server.business.equipment;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;

/**
 * A printer or a phone. The system name is the device's name on this machine (print service or
 * TAPI phone), the name is the label shown in the admin.
 */
@Entity
@SequenceGenerator(name = "equipment_generator", sequenceName = "equipment_seq", allocationSize = 1)
public class Equipment implements Serializable {

	private static final long serialVersionUID = 2L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "equipment_generator")
	private Integer id;

	@Enumerated(EnumType.STRING)
	private EquipmentType type;

	private String name;

	private String systemName;

	/**
	 * Printers only: the page orientation handed to the card printer job.
	 */
	private int pageOrientation;

	/**
	 * Printers only: the card reading module.
	 */
	@Enumerated(EnumType.STRING)
	private PrinterModule module;

	public Equipment() {}

	/**
	 * Equality and hash use only the id.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(id);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		Equipment other = (Equipment) obj;
		return Objects.equals(id, other.id);
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public EquipmentType getType() {
		return type;
	}

	public void setType(EquipmentType type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public int getPageOrientation() {
		return pageOrientation;
	}

	public void setPageOrientation(int pageOrientation) {
		this.pageOrientation = pageOrientation;
	}

	public PrinterModule getModule() {
		return module;
	}

	public void setModule(PrinterModule module) {
		this.module = module;
	}
}
