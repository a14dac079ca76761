/*
 * Persists a named mail merge configuration for one event: an optional impact and an eagerly
 * loaded list of mail merge assignments, each with an optional printer. The copy constructor, used
 * by cloning, copies the id, name, original id and assignments, and deep-copies the impact. The
 * event is not copied, so the caller must set it. assumeMailMerges syncs the assignment list with
 * a given set of mail merges. Equality rests on the database id alone.
 */
package de.u2d.vos.server.business.mailmerge;

import de.u2d.vos.server.business.configuration.ConfigurationComponent;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.impact.Impact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@SequenceGenerator(name = "mail_merge_generator", sequenceName = "mail_merge_seq", allocationSize = 1)
public class MailMergeConfig implements Serializable, ConfigurationComponent {
	
	
	private static final long serialVersionUID = 2L;
	
	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "mail_merge_generator")
	private Integer id;
	
	@NotNull
	@ManyToOne
	private Event event;
	
	@Size(min = 1, max = 100)
	private String name;
	
	@ManyToOne
	private Impact impact;
	
	// field for cloning
	private Integer originalId;
	
	/**
	 * Assignments live in their own table, keyed by mail_merge_config_id, and are loaded together
	 * with the config.
	 */
	@ElementCollection(targetClass = MailMergeAssignment.class, fetch = FetchType.EAGER)
	@CollectionTable(name = "mail_merge_assignment", joinColumns = @JoinColumn(name = "mail_merge_config_id"))
	private List<MailMergeAssignment> assignments = new ArrayList<MailMergeAssignment>();
	
	public MailMergeConfig() {}
	
	/*
	 * copy constructor
	 */
	public MailMergeConfig(final MailMergeConfig mailMergeConfig) {
		this();
		this.id = mailMergeConfig.id;
		this.name = mailMergeConfig.name;
		// The list is new, but its elements are the same assignment objects as the source's.
		this.assignments.addAll(mailMergeConfig.getAssignments());
		this.originalId = mailMergeConfig.originalId;
		
		if (mailMergeConfig.impact != null) {
			this.impact = new Impact(mailMergeConfig.impact);
		}
	}
	
	
	/**
	 * Two unsaved configs, both with a null id, are equal and share one hash.
	 */
	@Override
	public int hashCode() {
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
		final MailMergeConfig other = (MailMergeConfig) obj;
		return Objects.equals(id, other.id);
	}
	
	@Override
	public Set<Field> getUsedFields() {
		// Without an impact this returns a new empty set, never null.
		return this.impact != null ? this.impact.getUsedFields() : new HashSet<>();
	}
	
	
	/*
	 * adapt collection of MailMerges
	 * keep MailMerges which are already in current collection
	 * add new MailMerges
	 * remove missing MailMerges
	 */
	public void assumeMailMerges(final List<MailMerge> mailMerges) {
		// A null or empty input drops every assignment, printers included.
		if ((mailMerges == null) || mailMerges.isEmpty()) {
			assignments.clear();
			return;
		}
		
		// add new MailMerges
		mailMerges.stream()
				.filter(mm -> !containsMailMerge(mm.getId()))
				.forEach(mm -> {
					MailMergeAssignment mma = new MailMergeAssignment();
					mma.setMailMerge(mm);
					this.assignments.add(mma);
				});
		
		// remove deleted MailMerges
		this.assignments
				.removeIf(mma -> mailMerges.stream()
						.anyMatch(mm -> Objects.equals(mma.getMailMerge().getId(), mm.getId())) == false);
	}
	
	public boolean containsMailMerge(final int mailMergeId) {
		// Compares each assignment's mail merge id with the given one. Every assignment must hold
		// a mail merge.
		return this.assignments.stream().anyMatch(mma -> (mma.getMailMerge().getId() == mailMergeId));
	}
	
	
	@Override
	public Integer getId() {
		return id;
	}
	
	public void setId(final Integer id) {
		this.id = id;
	}
	
	@Override
	public Event getEvent() {
		return event;
	}
	
	public void setEvent(final Event event) {
		this.event = event;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	public void setName(final String name) {
		this.name = name;
	}
	
	public Impact getImpact() {
		return impact;
	}
	
	public void setImpact(final Impact impact) {
		this.impact = impact;
	}
	
	public Integer getOriginalId() {
		return originalId;
	}
	
	public void setOriginalId(final Integer originalId) {
		this.originalId = originalId;
	}
	
	/**
	 * Returns the live list, so callers such as the service change the config's assignments
	 * through it.
	 */
	public List<MailMergeAssignment> getAssignments() {
		return assignments;
	}
	
	public void setAssignments(final List<MailMergeAssignment> assignments) {
		this.assignments = assignments;
	}
	
	
}
