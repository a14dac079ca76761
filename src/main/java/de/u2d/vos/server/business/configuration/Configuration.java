/*
 * Persists one named configuration of an event: the component setups it points to, its idle
 * timeout, and an ordered list of module activations it owns. A new instance starts with an
 * activation for every ConfigModule except QUICKSEARCHES, and the first is marked as start. Quick
 * searches are added one at a time through addQuickSearchModule, which ignores repeats. The copy
 * constructor builds a shallow copy with fresh lists, while equality and hashing rest on the
 * database id alone. originalId records which configuration a clone came from, and
 * findMailMergeAssignment and getIdleTimeoutMilliseconds derive values from the stored settings.
 */
package de.u2d.vos.server.business.configuration;

import de.u2d.vos.server.business.accreditation.Accreditation;
import de.u2d.vos.server.business.actionbutton.ActionButton;
import de.u2d.vos.server.business.creation.Creation;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.leadmanagement.LeadManagement;
import de.u2d.vos.server.business.mailmerge.MailMergeAssignment;
import de.u2d.vos.server.business.mailmerge.MailMergeConfig;
import de.u2d.vos.server.business.participant.ParticipantConfig;
import de.u2d.vos.server.business.phone.PhoneConfig;
import de.u2d.vos.server.business.print.CardPrintConfig;
import de.u2d.vos.server.business.quicksearch.QuickSearch;
import de.u2d.vos.server.business.rule.Rule;
import de.u2d.vos.server.business.search.Search;
import de.u2d.vos.server.business.sms.SMSConfig;
import de.u2d.vos.server.business.user.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.SequenceGenerator;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@SequenceGenerator(name = "configuration_generator", sequenceName = "configuration_seq", allocationSize = 1)
public class Configuration implements Serializable {

	private static final long serialVersionUID = 2L;

	@Id
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "configuration_generator")
	private Integer id;

	@NotNull
	@ManyToOne
	private Event event;

	@NotNull
	@Size(min = 1, max = 255)
	private String name;

	/**
	 * Timeout in seconds; getIdleTimeoutMilliseconds turns it into milliseconds and treats null,
	 * zero or a negative value as none.
	 */
	private Integer idleTimeout;

	@ManyToOne
	private ParticipantConfig participantConfig;

	@ManyToOne
	private Accreditation accreditation;

	@ManyToOne
	private Creation creation;

	@ManyToOne
	private Search search;

	@ManyToOne
	private LeadManagement leadManagement;

	@ManyToOne
	private CardPrintConfig cardPrintConfig;

	@ManyToOne
	private MailMergeConfig mailMergeConfig;

	@ManyToOne
	private PhoneConfig phoneConfig;

	@ManyToOne
	private SMSConfig smsConfig;

	/**
	 * Id of the configuration this one was cloned from; ConfigurationInsertService sets it to the
	 * source's id.
	 */
	private Integer originalId;

	/**
	 * Owned by this entity: with cascade ALL and orphan removal, saving the configuration saves
	 * its activations, and dropping an entry from the list deletes its row. The list order is what
	 * sortModules rearranges.
	 */
	@OneToMany(mappedBy = "configuration", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<ModuleActivation> moduleActivations;

	/**
	 * Inverse side of the user link, mapped by the users' configurations field, so a change made
	 * only to this list is not written to the database.
	 */
	@ManyToMany(mappedBy = "configurations")
	private List<User> persons;

	/**
	 * Owning side of the rule link, stored in the configuration_rule join table; the action button
	 * and quick search lists use their own join tables the same way.
	 */
	@ManyToMany
	@JoinTable(name = "configuration_rule", joinColumns = @JoinColumn(name = "configuration_id"), inverseJoinColumns = @JoinColumn(name = "rule_id"))
	private List<Rule> rules;

	@ManyToMany
	@JoinTable(name = "configuration_actionbutton", joinColumns = @JoinColumn(name = "configuration_id"), inverseJoinColumns = @JoinColumn(name = "action_button_id"))
	private List<ActionButton> actionButtons;

	@ManyToMany
	@JoinTable(name = "configuration_quicksearch", joinColumns = @JoinColumn(name = "configuration_id"), inverseJoinColumns = @JoinColumn(name = "quick_search_id"))
	private List<QuickSearch> quickSearches;

	/**
	 * initLists must run first, since addModule appends to moduleActivations.
	 * ConfigModule.values() keeps declaration order, so seven activations are added, from SCAN to
	 * PRINTSTATUS, and index 0, the SCAN one, becomes the start module.
	 */
	public Configuration() {
		initLists();

		for (ConfigModule cm : ConfigModule.values()) {
			if (ConfigModule.QUICKSEARCHES.equals(cm)) {
				continue;
			}

			addModule(cm);
		}

		moduleActivations.get(0).setStart(true);
	}

	/**
	 * Copies each field reference and refills the fresh lists with the source's elements, so list
	 * membership can change independently while the elements stay shared. id is copied too, so the
	 * copy equals its source; persons is not copied and stays empty.
	 */
	public Configuration(Configuration configuration) {
		initLists();

		id = configuration.id;
		event = configuration.event;
		name = configuration.name;
		idleTimeout = configuration.idleTimeout;
		participantConfig = configuration.participantConfig;
		accreditation = configuration.accreditation;
		creation = configuration.creation;
		search = configuration.search;
		leadManagement = configuration.leadManagement;
		cardPrintConfig = configuration.cardPrintConfig;
		mailMergeConfig = configuration.mailMergeConfig;
		phoneConfig = configuration.phoneConfig;
		smsConfig = configuration.smsConfig;
		moduleActivations.addAll(configuration.moduleActivations);
		rules.addAll(configuration.rules);
		actionButtons.addAll(configuration.actionButtons);
		quickSearches.addAll(configuration.quickSearches);
		originalId = configuration.originalId;
	}

	private void initLists() {
		persons = new ArrayList<>();
		rules = new ArrayList<>();
		actionButtons = new ArrayList<>();
		quickSearches = new ArrayList<>();
		moduleActivations = new ArrayList<>();
	}

	/**
	 * Hashes only id, matching equals; two unsaved instances with null ids therefore count as
	 * equal and share a hash.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(id);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
		// Configuration even when the ids match.
		if (obj == null || getClass() != obj.getClass())
			return false;
		Configuration other = (Configuration) obj;
		return Objects.equals(this.id, other.id);
	}

	/**
	 * Appends without checking for an existing activation of the same module, so calling it twice
	 * for one module adds two entries.
	 */
	public void addModule(ConfigModule module) {
		moduleActivations.add(new ModuleActivation(this, module));
	}

	/**
	 * Returns early when a quick search activation already names this quick search's id, compared
	 * with equals; otherwise it appends a new one. Example: calling it twice with quick search 5
	 * leaves one activation for 5.
	 */
	public void addQuickSearchModule(QuickSearch quickSearch) {
		if (moduleActivations.stream().filter(ma -> ModuleActivationType.QUICKSEARCH.equals(ma.getType()))
				.anyMatch(ma -> ma.getQuickSearchId().equals(quickSearch.getId()))) {
			return;
		}

		moduleActivations.add(new ModuleActivation(this, quickSearch));
	}

	/**
	 * Sorts in place by each activation's sort value, ascending; List.sort is stable, so entries
	 * with equal values keep their current order.
	 */
	public void sortModules() {
		moduleActivations.sort(Comparator.comparingInt(ModuleActivation::getSort));
	}

	/**
	 * Walks the assignments of the linked mail merge config and returns the first whose mail merge
	 * id equals mailMergeId; it returns null when no config is linked or nothing matches.
	 */
	public MailMergeAssignment findMailMergeAssignment(Integer mailMergeId) {
		if (mailMergeConfig == null) {
			return null;
		}
		for (MailMergeAssignment mma : mailMergeConfig.getAssignments()) {
			if (mma.getMailMerge().getId().equals(mailMergeId)) {
				return mma;
			}
		}

		return null;
	}

	/**
	 * Converts seconds to milliseconds, for example 90 gives 90000; null, 0 and negative values
	 * all give null.
	 */
	public Integer getIdleTimeoutMilliseconds() {
		if (idleTimeout == null || idleTimeout < 1) {
			return null;
		}

		return idleTimeout * 1000;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Event getEvent() {
		return event;
	}

	public void setEvent(Event event) {
		this.event = event;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getIdleTimeout() {
		return idleTimeout;
	}

	public void setIdleTimeout(Integer idleTimeout) {
		this.idleTimeout = idleTimeout;
	}

	public ParticipantConfig getParticipantConfig() {
		return participantConfig;
	}

	public void setParticipantConfig(ParticipantConfig participantConfig) {
		this.participantConfig = participantConfig;
	}

	public Accreditation getAccreditation() {
		return accreditation;
	}

	public void setAccreditation(Accreditation accreditation) {
		this.accreditation = accreditation;
	}

	public Creation getCreation() {
		return creation;
	}

	public void setCreation(Creation creation) {
		this.creation = creation;
	}

	public Search getSearch() {
		return search;
	}

	public void setSearch(Search search) {
		this.search = search;
	}

	public LeadManagement getLeadManagement() {
		return leadManagement;
	}

	public void setLeadManagement(LeadManagement leadManagement) {
		this.leadManagement = leadManagement;
	}

	public CardPrintConfig getCardPrintConfig() {
		return cardPrintConfig;
	}

	public void setCardPrintConfig(CardPrintConfig cardPrintConfig) {
		this.cardPrintConfig = cardPrintConfig;
	}

	public MailMergeConfig getMailMergeConfig() {
		return mailMergeConfig;
	}

	public void setMailMergeConfig(MailMergeConfig mailMergeConfig) {
		this.mailMergeConfig = mailMergeConfig;
	}

	public PhoneConfig getPhoneConfig() {
		return phoneConfig;
	}

	public void setPhoneConfig(PhoneConfig phoneConfig) {
		this.phoneConfig = phoneConfig;
	}

	public SMSConfig getSmsConfig() {
		return smsConfig;
	}

	public void setSmsConfig(SMSConfig smsConfig) {
		this.smsConfig = smsConfig;
	}

	public Integer getOriginalId() {
		return originalId;
	}

	public void setOriginalId(Integer originalId) {
		this.originalId = originalId;
	}

	/**
	 * Returns the live list, so a caller that changes it changes the entity's owned activations
	 * directly.
	 */
	public List<ModuleActivation> getModuleActivations() {
		return moduleActivations;
	}

	/**
	 * Replaces the whole list, including the default activations the no-arg constructor created;
	 * cloneIntoEvent relies on this when copying a source's activations.
	 */
	public void setModuleActivations(List<ModuleActivation> moduleActivations) {
		this.moduleActivations = moduleActivations;
	}

	public List<User> getPersons() {
		return persons;
	}

	public void setPersons(List<User> persons) {
		this.persons = persons;
	}

	public List<Rule> getRules() {
		return rules;
	}

	public void setRules(List<Rule> rules) {
		this.rules = rules;
	}

	public List<ActionButton> getActionButtons() {
		return actionButtons;
	}

	public void setActionButtons(List<ActionButton> actionButtons) {
		this.actionButtons = actionButtons;
	}

	public List<QuickSearch> getQuickSearches() {
		return quickSearches;
	}

	public void setQuickSearches(List<QuickSearch> quickSearches) {
		this.quickSearches = quickSearches;
	}
}
