/*
 * JPA entity describing how cards are printed for an event: which card template goes to which
 * printer, an optional impact, and an optional field referenced as card id. assumeCardTemplates
 * keeps the assignment list in step with a chosen set of templates, and the copy constructor
 * supports cloning into another event. getUsedFields reports the referenced fields through
 * ConfigurationComponent, and identity rests on the database id alone.
 */
package de.u2d.vos.server.business.print;

import de.u2d.vos.server.business.cardtemplate.CardTemplate;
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
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;

@Entity
@SequenceGenerator(name = "card_print_generator", sequenceName = "card_print_seq", allocationSize=1)
public class CardPrintConfig implements Serializable, ConfigurationComponent {

	private static final long serialVersionUID = 2L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "card_print_generator")
	private Integer id;

	@NotNull
	@ManyToOne
	private Event event;

	@Size(min = 1, max = 100)
	private String name;

	@ManyToOne
	private Impact impact;

	/**
	 * Optional field reference, stored in column field_card_id and counted by getUsedFields.
	 */
	@ManyToOne
	@JoinColumn(name = "field_card_id")
	private Field fieldCardId;

	private Integer originalId;

	/**
	 * Assignments have no identity of their own; they live in card_print_assignment, keyed by
	 * card_print_config_id, and load eagerly together with the config.
	 */
	@LazyCollection(LazyCollectionOption.FALSE)
	@ElementCollection(targetClass=CardPrintAssignment.class)
	@CollectionTable(name="card_print_assignment", joinColumns=@JoinColumn(name="card_print_config_id"))
	private List<CardPrintAssignment> assignments = new ArrayList<>();

	public CardPrintConfig() {
	}

	/**
	 * Copies the id and shares the event, the field and the assignment objects, but gives the copy
	 * its own Impact built from the source, so editing the copy's impact leaves the source's
	 * impact intact.
	 */
	public CardPrintConfig(CardPrintConfig cardPrintConfig) {
		this();
		this.id = cardPrintConfig.id;
		this.event = cardPrintConfig.event;
		this.name = cardPrintConfig.name;
		this.fieldCardId = cardPrintConfig.fieldCardId;
		this.assignments.addAll(cardPrintConfig.getAssignments());
		this.originalId = cardPrintConfig.originalId;

		if(cardPrintConfig.impact != null) {
			this.impact = new Impact(cardPrintConfig.impact);
		}
	}
	

	@Override
	public int hashCode() {
		return Objects.hash(this.id);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || getClass() != obj.getClass())
			return false;
		final CardPrintConfig other = (CardPrintConfig) obj;
		return Objects.equals(this.id, other.id);
	}

	@Override
	public Set<Field> getUsedFields() {
		// Fields come only from the impact and the card id field; assignments add none.
		Set<Field> used = new HashSet<>();

		if(impact != null){
			used.addAll(impact.getUsedFields());
		}
		if(fieldCardId != null){
			used.add(fieldCardId);
		}

		return used;
	}

	// Methods

	public void assumeCardTemplates(List<CardTemplate> cardTemplates) {
		// Null or empty input removes every assignment. Otherwise each template without an
		// assignment gets one with no printer, and assignments whose template is not in the input
		// are removed, while kept ones retain their printer. Example: templates 1 and 2 assigned,
		// input 2 and 3 gives 2 with its printer and 3 without one.
		if(cardTemplates == null || cardTemplates.isEmpty()) {
			this.assignments.clear();
			return;
		}

		cardTemplates.stream()
				.filter(ct -> containsCardTemplate(ct.getId()) == false)
				.forEach(ct -> assignments.add(new CardPrintAssignment(ct)));

		this.assignments.removeIf(cpa -> cardTemplates.stream().anyMatch(ct -> Objects.equals(cpa.getCardTemplate().getId(), ct.getId())) == false);
	}

	public boolean containsCardTemplate(int cardTemplateId) {
		// Matches by template id, so each assignment needs a non-null template or the call fails.
		return this.assignments.stream().anyMatch(cpa -> cpa.getCardTemplate().getId() == cardTemplateId);
	}


	// Getters Setters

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

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Impact getImpact() {
		return impact;
	}

	public void setImpact(Impact impact) {
		this.impact = impact;
	}

	public Field getFieldCardId() {
		return fieldCardId;
	}

	public void setFieldCardId(Field fieldCardId) {
		this.fieldCardId = fieldCardId;
	}


	public Integer getOriginalId() {
		return originalId;
	}

	public void setOriginalId(Integer originalId) {
		this.originalId = originalId;
	}


	public List<CardPrintAssignment> getAssignments() {
		return assignments;
	}

	public void setAssignments(List<CardPrintAssignment> assignments) {
		this.assignments = assignments;
	}


}
