/*
 * Spring Data repository for Configuration entities keyed by Integer. Each finder is a derived
 * query that returns the configurations matching the given event, user or module, or an empty list
 * when none match.
 */
package de.u2d.vos.server.business.configuration;

import de.u2d.vos.server.business.accreditation.Accreditation;
import de.u2d.vos.server.business.actionbutton.ActionButton;
import de.u2d.vos.server.business.creation.Creation;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.leadmanagement.LeadManagement;
import de.u2d.vos.server.business.mailmerge.MailMergeConfig;
import de.u2d.vos.server.business.participant.ParticipantConfig;
import de.u2d.vos.server.business.phone.PhoneConfig;
import de.u2d.vos.server.business.print.CardPrintConfig;
import de.u2d.vos.server.business.quicksearch.QuickSearch;
import de.u2d.vos.server.business.rule.Rule;
import de.u2d.vos.server.business.search.Search;
import de.u2d.vos.server.business.sms.SMSConfig;
import de.u2d.vos.server.business.user.User;

import java.util.List;

import org.springframework.data.repository.CrudRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface ConfigurationRepo extends CrudRepository<Configuration, Integer> {

	/**
	 * Matches configurations whose persons collection contains the given user.
	 */
	public List<Configuration> findByPersons(User person);

	public List<Configuration> findByEventId(int eventId);

	/**
	 * Returns every configuration whose event id differs from the given one, the complement of
	 * findByEventId.
	 */
	public List<Configuration> findByEventIdNot(int eventId);
	
	/**
	 * The singular finders match configurations whose single-valued reference equals the given
	 * event or module.
	 */
	public List<Configuration> findByEvent(Event event);
	public List<Configuration> findByAccreditation(Accreditation accreditation);
	/**
	 * Plural property names such as actionButtons, quickSearches and rules are collections, so
	 * these finders match configurations containing the given element.
	 */
	public List<Configuration> findByActionButtons(ActionButton actionButton);
	public List<Configuration> findByCreation(Creation creation);
	public List<Configuration> findByLeadManagement(LeadManagement leadManagement);
	public List<Configuration> findByMailMergeConfig(MailMergeConfig mailMerge);
	public List<Configuration> findByParticipantConfig(ParticipantConfig participantConfig);
	public List<Configuration> findByPhoneConfig(PhoneConfig phoneConfig);
	public List<Configuration> findByCardPrintConfig(CardPrintConfig cardPrintConfig);
	public List<Configuration> findBySearch(Search search);
	public List<Configuration> findByQuickSearches(QuickSearch quickSearch);
	public List<Configuration> findByRules(Rule rule);
	public List<Configuration> findBySmsConfig(SMSConfig smsConfig);
	
}
