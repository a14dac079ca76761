/*
 * Saves, copies, deletes and looks up configurations, with each public call in its own
 * transaction. Saving first points every module activation back at its configuration, so the
 * owning ManyToOne side is stored, and then sorts the modules of the saved result. Copying reloads
 * the stored original and asks each module service to copy its module. When the event has changed
 * it also remaps field and mail merge references by ventari id, then saves the result as a new
 * row. Deleting unlinks the configuration from all assigned users before the row is removed.
 */
package de.u2d.vos.server.business.configuration;

import de.u2d.vos.server.business.BusinessException;
import de.u2d.vos.server.business.accreditation.AccreditationService;
import de.u2d.vos.server.business.actionbutton.ActionButtonService;
import de.u2d.vos.server.business.creation.CreationService;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.event.EventRepo;
import de.u2d.vos.server.business.field.Field;
import de.u2d.vos.server.business.field.FieldRepo;
import de.u2d.vos.server.business.field.Group;
import de.u2d.vos.server.business.field.GroupRepo;
import de.u2d.vos.server.business.leadmanagement.LeadManagementService;
import de.u2d.vos.server.business.mailmerge.MailMerge;
import de.u2d.vos.server.business.mailmerge.MailMergeRepo;
import de.u2d.vos.server.business.mailmerge.MailMergeService;
import de.u2d.vos.server.business.quicksearch.QuickSearchService;
import de.u2d.vos.server.business.rule.RuleService;
import de.u2d.vos.server.business.search.SearchService;
import de.u2d.vos.server.business.sms.SMSConfigService;
import de.u2d.vos.server.business.user.User;
import de.u2d.vos.server.business.user.UserRepo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ConfigurationService {

	@Autowired
	RuleService ruleSrvc;
	@Autowired
	QuickSearchService quickSearchSrvc;
	@Autowired
	ActionButtonService actionButtonSrvc;
	@Autowired
	LeadManagementService leadManagementSrvc;
	@Autowired
	AccreditationService accreditationSrvc;
	@Autowired
	CreationService creationSrvc;
	@Autowired
	SearchService searchSrvc;
	@Autowired
	SMSConfigService smsSrvc;
	@Autowired
	MailMergeService mailMergeSrvc;

	@Autowired
	ConfigurationRepo configurationRp;
	@Autowired
	EventRepo eventRp;
	@Autowired
	GroupRepo groupRp;
	@Autowired
	FieldRepo fieldRp;
	@Autowired
	UserRepo userRp;
	@Autowired
	MailMergeRepo mailMergeRp;

	public Configuration saveConfiguration(Configuration config) {
		// ModuleActivation holds the link column, so without this step activations whose
		// configuration is unset would be stored unlinked.
		config.getModuleActivations().forEach(ma -> ma.setConfiguration(config));		
		Configuration c = configurationRp.save(config);
		// Sorting is done on the saved instance, because that is the one returned.
		c.sortModules();
		return c;
	}

	/**
	 * Speichert eine Kopie der Konfiguration
	 */
	public Configuration saveCopyOfConfiguration(Configuration config) {
		// load freash da man hier die alten Daten benötigt
		Configuration orig = configurationRp.findById(config.getId()).get();

		// Für alle FelderIDs prüfen
		boolean eventChanged = !config.getEvent().equals(orig.getEvent());

		// Both maps are keyed by ventari id and stay empty when the event is unchanged, so the
		// copy services get no replacement candidates then. If two fields share a ventari id, the
		// later one wins. The comparison above needs config to carry a non-null event.
		Map<Integer, Field> availableFields = new HashMap<>();
		Map<Integer, MailMerge> availableMailMerges = new HashMap<>();

		if (eventChanged) { // Events unterscheiden, Referenzen neu setzen
			// Only fields reachable through groups of the new event are collected, so a field with
			// ventari id 7 is offered only if that event has one with id 7.
			for (Group g : groupRp.getByEvent(config.getEvent())) {
				for (Field f : g.getFields()) {
					availableFields.put(f.getVentariId(), f);
				}
			}
			for (MailMerge mm : mailMergeRp.findByEvent(config.getEvent())) {
				availableMailMerges.put(mm.getVentariId(), mm);
			}
		}

		/*
		 * Jedes Modul setzen
		 */
		if (orig.getAccreditation() != null) {
			// Each module is copied from the stored original, not from the incoming object, so the
			// copy overwrites whatever config held. When the original has no such module, config
			// keeps its own value.
			config.setAccreditation(accreditationSrvc.copyAccreditation(orig.getAccreditation(), eventChanged, availableFields));
		}
		if (orig.getCreation() != null) {
			config.setCreation(creationSrvc.copyCreation(orig.getCreation(), eventChanged, availableFields));
		}
		
		if (orig.getSearch() != null) {
			config.setSearch(searchSrvc.copySearch(orig.getSearch(), eventChanged, availableFields));
		}
		if (orig.getLeadManagement() != null) {
			config.setLeadManagement(leadManagementSrvc.copyLeadManagement(orig.getLeadManagement(), eventChanged, availableFields));
		}
		if (orig.getSmsConfig() != null) {
			config.setSmsConfig(smsSrvc.copySMSConfig(orig.getSmsConfig(), eventChanged, availableFields));
		}
		// The mail merge config is recloned only when the event changed, starting from the id on
		// the incoming config. Otherwise the incoming reference is saved unchanged.
		if (eventChanged && config.getMailMergeConfig() != null) {
			// a mail merge config for the new event, naming its mail merges of the same ventari id
			config.setMailMergeConfig(mailMergeSrvc.cloneToEvent(config.getMailMergeConfig().getId(), config.getEvent(),
					availableFields.values(), availableMailMerges.values()));
		}

		// Clearing the id makes save insert a new configuration instead of overwriting the
		// original.
		config.setId(null);
		// Activations are re-pointed at the copy after the id reset, so they link to the new row.
		config.getModuleActivations().forEach(ma -> ma.setConfiguration(config));
		return configurationRp.save(config);
	}

	public void deleteConfiguration(Configuration config) {
		// Reloads the managed entity, since only the id of the argument is used; get throws if the
		// id is unknown.
		config = configurationRp.findById(config.getId()).get();
		for (User u:config.getPersons()) {
			u.getConfigurations().remove(config);
			// defaultConfig holds a configuration id, so it is compared with getId and cleared
			// when the user pointed at the deleted configuration.
			if ((u.getDefaultConfig() != null)&&(u.getDefaultConfig().equals(config.getId()))) {
				u.setDefaultConfig(null);
			}
			userRp.save(u);
		}
		// Users are unlinked and saved before the delete, so no user still lists the configuration
		// when its row goes.
		config.getPersons().clear();
		configurationRp.delete(config);
	}

	public void deleteConfigurationsToEvent(Event event) {
		// Each match goes through deleteConfiguration, so each one is reloaded and unlinked from
		// its users.
		configurationRp.findByEvent(event).forEach(c -> deleteConfiguration(c));
	}

	public Configuration getConfiguration(Integer id) {
		Optional<Configuration> opt = configurationRp.findById(id);
		if (!opt.isPresent()) {
			// A missing id raises a BusinessException carrying the message key and the id as
			// argument, instead of returning an empty Optional.
			throw new BusinessException("configuration.not-found").addMessageArgument(id);
		}
		Configuration c = opt.get();
		c.sortModules();
		return c;
	}

	public List<Configuration> getAllConfigurations() {
		List<Configuration> result = new ArrayList<Configuration>();
		// findAll yields an Iterable, which is copied into a mutable list.
		configurationRp.findAll().forEach(result::add);
		return result;
	}

	public List<Configuration> getConfigurationsToEvent(int eventId) {
		return configurationRp.findByEventId(eventId);
	}

	public List<Configuration> getConfigurationsToUser(String user) {
		// The login is resolved to a user first, and the query then matches that user's membership
		// in persons.
		User p = userRp.findByLogin(user);
		return configurationRp.findByPersons(p);
	}
}
