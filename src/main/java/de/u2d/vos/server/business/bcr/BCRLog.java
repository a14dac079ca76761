/*
 * JPA entity storing one recognition record with a caller-chosen String id, a type text and a date
 * column that keeps the time of day; identity rests on the id alone.
 */
package de.u2d.vos.server.business.bcr;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * One business-card recognition: its type and when it happened. Read by the BCR log page.
 */
@Entity
public class BCRLog implements Serializable {

	private static final long serialVersionUID = 2L;

	@Id
	private String id;

	private String type;

	@Temporal(TemporalType.TIMESTAMP)
	private Date date;

	public BCRLog() {}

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
		BCRLog other = (BCRLog) obj;
		// Two records whose id is still null count as equal here.
		return Objects.equals(id, other.id);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}
}
