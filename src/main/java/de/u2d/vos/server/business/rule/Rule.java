/*
 * JPA entity for a rule that belongs to one event and ties an optional Condition to an optional
 * Action, plus display, accreditation and print settings. Ids come from the rule_seq sequence, one
 * value per allocation. Equality and hashing use only the id, so sets and removeIf calls match
 * rules by their stored identity. The copy constructor deep-copies the condition and action, while
 * event, card template, mail merge and printer references are shared.
 */
package de.u2d.vos.server.business.rule;

import de.u2d.vos.server.business.action.Action;
import de.u2d.vos.server.business.cardtemplate.CardTemplate;
import de.u2d.vos.server.business.condition.Condition;
import de.u2d.vos.server.business.configuration.ConfigurationComponent;
import de.u2d.vos.server.business.equipment.Equipment;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.mailmerge.MailMerge;
import de.u2d.vos.server.infrastructure.persistence.IntegerListConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.persistence.Convert;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * The Class Rule. Represents a rule to execute a certain action when a condition
 * is fulfilled.
 */
@Entity
@SequenceGenerator(name = "rule_generator", sequenceName = "rule_seq", allocationSize = 1)
public class Rule implements Serializable, ConfigurationComponent {

	/** The serial version uid. */
	private static final long serialVersionUID = 2;

	/**
	 * Plain integer codes. Nothing in this class ties them to the execution list.
	 */
	public static final int EXEC_NONE = 0;
	public static final int EXEC_LOAD = 1;
	public static final int EXEC_ACCREDITATION = 2;
	public static final int EXEC_SAVE = 3;
	public static final int EXEC_ACTION = 4;
	public static final int EXEC_SEARCH = 5;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "rule_generator")
	private Integer id;
	@NotNull
	@ManyToOne
	private Event event;
	@ManyToOne
	private Condition condition;
	@ManyToOne
	private Action action;

	@Size(max = 255)
	private String name;
	@Size(max = 255)
	private String description;
	/**
	 * Stored through IntegerListConverter as one converted column value, not as a related table.
	 */
	@Convert(converter = IntegerListConverter.class)
	private List<Integer> execution;

	private boolean readonly;
	private boolean disableAccredit;
	private boolean disablePrint;

	@Size(max = 100)
	private String highlight;
	@Size(max = 100)
	private String highlightSearch;

	@ManyToOne
	private CardTemplate cardTemplate;

	@ManyToOne
	private MailMerge mailMerge;
	@ManyToOne
	private Equipment mailMergePrinter;

	private boolean printImmediately;

	/**
	 * Instantiates a new rule.
	 */
	public Rule() {
		// A new rule starts with an empty Condition and an empty execution list instead of nulls.
		this.condition = new Condition();
		this.readonly = false;
		this.disableAccredit = false;
		this.disablePrint = false;
		this.execution = new ArrayList<Integer>();
		this.printImmediately = false;
	}

	public Rule(Rule rule) {
		// Copies the id too, so callers that want a new row must clear it, as cloneToEvent does.
		this.id = rule.id;
		this.event = rule.event;
		this.name = rule.name;
		this.description = rule.description;
		this.readonly = rule.readonly;
		this.disableAccredit = rule.disableAccredit;
		this.disablePrint = rule.disablePrint;
		this.highlight = rule.highlight;
		this.highlightSearch = rule.highlightSearch;
		this.cardTemplate = rule.cardTemplate;
		this.mailMerge = rule.mailMerge;
		this.mailMergePrinter = rule.mailMergePrinter;
		this.printImmediately = rule.printImmediately;
		// Copies the list so the two rules do not share it. The source execution list must not be
		// null.
		this.execution = new ArrayList<>(rule.execution);
		this.originalId = rule.originalId;

		// A null source condition stays null here, unlike the empty Condition the no-arg
		// constructor creates.
		if (rule.condition != null) {
			this.condition = new Condition(rule.condition);
		}
		if (rule.action != null) {
			this.action = new Action(rule.action);
			// The copied action gets a null id, so saving it would insert a new action instead of
			// reusing the source's.
			this.action.setId(null);
		}
	}

	@Override
	public int hashCode() {
		// Consistent with equals: it hashes only the id. Two unsaved rules both have a null id, so
		// they hash and compare equal.
		return Objects.hash(id);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if ((obj == null) || (getClass() != obj.getClass()))
			return false;
		Rule other = (Rule) obj;
		return Objects.equals(id, other.id);
	}

	@Override
	public Set<Field> getUsedFields() {
		// Union of the fields used by the condition and the action. The set merges a field used by
		// both, and a missing part adds nothing.
		Set<Field> used = new HashSet<Field>();
		if (condition != null)
			used.addAll(condition.getUsedFields());
		if (action != null)
			used.addAll(action.getUsedFields());
		return used;
	}

	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	@Override
	public Integer getId() {
		return id;
	}

	/**
	 * Sets the id.
	 *
	 * @param id
	 *            the new id
	 */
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

	/**
	 * Gets the condition.
	 *
	 * @return the condition
	 */
	public Condition getCondition() {
		return condition;
	}

	/**
	 * Sets the condition.
	 *
	 * @param condition
	 *            the new condition
	 */
	public void setCondition(Condition condition) {
		this.condition = condition;
	}

	/**
	 * Gets the action.
	 *
	 * @return the action
	 */
	public Action getAction() {
		return action;
	}

	/**
	 * Sets the action.
	 *
	 * @param action
	 *            the new action
	 */
	public void setAction(Action action) {
		this.action = action;
	}

	/**
	 * Gets the name.
	 *
	 * @return the name
	 */
	@Override
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 *
	 * @param name
	 *            the new name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets the description.
	 *
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description.
	 *
	 * @param description
	 *            the new description
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	public List<Integer> getExecution() {
		return execution;
	}

	public void setExecution(List<Integer> execution) {
		this.execution = execution;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public boolean isDisableAccredit() {
		return disableAccredit;
	}

	public void setDisableAccredit(boolean disableAccredit) {
		this.disableAccredit = disableAccredit;
	}

	public boolean isDisablePrint() {
		return disablePrint;
	}

	public void setDisablePrint(boolean disablePrint) {
		this.disablePrint = disablePrint;
	}

	public String getHighlight() {
		return highlight;
	}

	public void setHighlight(String highlight) {
		this.highlight = highlight;
	}

	public String getHighlightSearch() {
		return highlightSearch;
	}

	public void setHighlightSearch(String highlightSearch) {
		this.highlightSearch = highlightSearch;
	}

	public CardTemplate getCardTemplate() {
		return cardTemplate;
	}

	public void setCardTemplate(CardTemplate cardTemplate) {
		this.cardTemplate = cardTemplate;
	}

	public MailMerge getMailMerge() {
		return mailMerge;
	}

	public void setMailMerge(MailMerge mailMerge) {
		this.mailMerge = mailMerge;
	}

	public boolean printMailMerge() {
		// True only when both a mail merge and a printer are set, for example a mail merge with no
		// printer gives false.
		return mailMerge != null && mailMergePrinter != null;
	}

	public boolean isPrintImmediately() {
		return printImmediately;
	}

	public void setPrintImmediately(boolean printImmediately) {
		this.printImmediately = printImmediately;
	}

	public Equipment getMailMergePrinter() {
		return mailMergePrinter;
	}

	public void setMailMergePrinter(Equipment mailMergePrinter) {
		this.mailMergePrinter = mailMergePrinter;
	}

	/**
	 * Holds the id of the rule this one was cloned from, set by RuleService.cloneToEvent.
	 */
	private Integer originalId;

	public Integer getOriginalId() {
		return originalId;
	}

	public void setOriginalId(Integer originalId) {
		this.originalId = originalId;
	}

}
