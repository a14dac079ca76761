/*
 * JPA entity recording one card print: which configuration and card template were used, for which
 * participant, when it was created and with what outcome. Hibernate's uuid2 generator fills the
 * String id on persist, and equality rests on that id only.
 */
package de.u2d.vos.server.business.print;

import de.u2d.vos.server.business.cardtemplate.CardTemplate;
import de.u2d.vos.server.business.configuration.Configuration;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.GenericGenerator;

/**
 * Print of one card for one participant. The jobs of one request share a jobKey and are numbered
 * by sort.
 */
@Entity
public class CardPrintJob implements Serializable {

	private static final long serialVersionUID = 2L;

	/**
	 * A generated UUID string.
	 */
	@Id
	@GeneratedValue(generator = "card_print_job_uuid")
	@GenericGenerator(name = "card_print_job_uuid", strategy = "uuid2")
	private String id;

	/**
	 * Holds the same value on every job of one print request, so it is not unique on its own.
	 */
	private String jobKey;

	/**
	 * Position of this job among the jobs sharing its jobKey; as a primitive it is 0 until set.
	 */
	private int sort;

	@ManyToOne
	private Configuration configuration;

	@ManyToOne
	private CardTemplate cardTemplate;

	/**
	 * Boxed, so it may be null, unlike the primitive sort.
	 */
	private Integer participantId;

	/**
	 * TIMESTAMP keeps the time of day as well as the date.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date created;

	/**
	 * Stored as the constant name, so renaming a PrintJobStatus constant leaves existing rows
	 * unreadable.
	 */
	@Enumerated(EnumType.STRING)
	private PrintJobStatus status;

	/**
	 * A message key, set when the job failed.
	 */
	private String info;

	public CardPrintJob() {}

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
		CardPrintJob other = (CardPrintJob) obj;
		// Before persisting the id is null, so all unsaved jobs count as equal and share one hash.
		return Objects.equals(id, other.id);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getJobKey() {
		return jobKey;
	}

	public void setJobKey(String jobKey) {
		this.jobKey = jobKey;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public void setConfiguration(Configuration configuration) {
		this.configuration = configuration;
	}

	public CardTemplate getCardTemplate() {
		return cardTemplate;
	}

	public void setCardTemplate(CardTemplate cardTemplate) {
		this.cardTemplate = cardTemplate;
	}

	public Integer getParticipantId() {
		return participantId;
	}

	public void setParticipantId(Integer participantId) {
		this.participantId = participantId;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public PrintJobStatus getStatus() {
		return status;
	}

	public void setStatus(PrintJobStatus status) {
		this.status = status;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}
}
