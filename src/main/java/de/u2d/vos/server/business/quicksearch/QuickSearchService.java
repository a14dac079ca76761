/*
 * Manages quick searches: lookup, save, delete and cloning into another event. Each search owns
 * QuickSearchField rows whose composite id embeds the search, so a search must be saved and hold
 * an id before its fields are saved. Deleting or saving a search also updates the configurations
 * that list it and their QUICKSEARCH module activations. Every public method runs in one Spring
 * transaction, so a failure partway rolls back the whole step.
 */
package de.u2d.vos.server.business.quicksearch;

import de.u2d.vos.server.business.BusinessException;
import de.u2d.vos.server.business.configuration.ConfigurationRepo;
import de.u2d.vos.server.business.configuration.ModuleActivationRepo;
import de.u2d.vos.server.business.configuration.ModuleActivationType;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.field.Field;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import javax.persistence.EntityNotFoundException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class QuickSearchService {

	@Autowired
	QuickSearchRepo quickSearchRp;
	@Autowired
	QuickSearchFieldRepo quickSearchFieldRp;
	@Autowired
	ConfigurationRepo configurationRp;
	@Autowired
	ModuleActivationRepo moduleActivationRp;

	public Optional<QuickSearch> getQuickSearch(int id) {
		return quickSearchRp.findById(id);
	}

	public List<QuickSearch> getQuickSearchesToEvent(int eventId) {
		return quickSearchRp.findByEventId(eventId);
	}

	public void deleteSearch(int searchId) {
		// Optional.get() throws NoSuchElementException for an unknown id. The search is first
		// removed from every configuration that lists it, together with that configuration's
		// QUICKSEARCH activations for this search id. Only then are its fields and the search
		// itself deleted.
		QuickSearch qs = quickSearchRp.findById(searchId).get();
		configurationRp.findByQuickSearches(qs).forEach(c -> {
			c.getQuickSearches().removeIf(cqs -> cqs.equals(qs));
			configurationRp.save(c);
			moduleActivationRp.findByConfiguration(c).stream()
					.filter(ma -> ModuleActivationType.QUICKSEARCH.equals(ma.getType()) && qs.getId().equals(ma.getQuickSearchId()))
					.forEach(ma -> moduleActivationRp.delete(ma));
		});

		qs.getFields().forEach(qf -> quickSearchFieldRp.delete(qf));
		quickSearchRp.delete(qs);
	}

	public void deleteSearchesToEvent(Event event) {
		// Goes through deleteSearch for each search, so configuration links and field rows are
		// cleaned up per search.
		quickSearchRp.findByEventId(event.getId()).forEach(qs -> deleteSearch(qs.getId()));
	}

	public QuickSearch saveSearch(QuickSearch quickSearch) {
		// Copies the incoming fields, because the entity's own list is cleared before the search
		// is saved.
		final List<QuickSearchField> fields = new ArrayList<>(quickSearch.getFields());

		boolean wasModule = false;

		if (quickSearch.getId() != null) {
			// For an existing search, deletes stored fields that are absent from the incoming
			// list. Whether a field counts as present depends on QuickSearchField.equals.
			quickSearchFieldRp.getAllByIdQuickSearchId(quickSearch.getId()).forEach(qfDB -> {
				if (!fields.contains(qfDB))
					quickSearchFieldRp.delete(qfDB);
			});

			// Reads the stored showAsModule flag before saving, so the change can be detected
			// afterwards.
			wasModule = quickSearchRp.findById(quickSearch.getId()).get().isShowAsModule();
		}

		quickSearch.getFields().clear();
		final QuickSearch savedSearch = quickSearchRp.save(quickSearch);

		fields.forEach(qf -> {
			// Points each field's id at the saved search, so that new searches, which had no id
			// until now, get valid field keys.
			qf.getId().setQuickSearch(savedSearch);
			quickSearchFieldRp.save(qf);
			savedSearch.getFields().add(qf);
		});

		// Example: a stored flag of true and a saved flag of false drops this search's QUICKSEARCH
		// activations from every configuration of the event. If the flag is unchanged, neither
		// branch runs.
		if (wasModule && !savedSearch.isShowAsModule()) {
			configurationRp.findByEvent(quickSearch.getEvent()).forEach(c -> {
				c.getModuleActivations().removeIf(ma -> ModuleActivationType.QUICKSEARCH.equals(ma.getType()) && ma.getQuickSearchId().equals(savedSearch.getId()));
			});

		}
		if (!wasModule && savedSearch.isShowAsModule()) {
			// Adds the module only to configurations of the event that already include this
			// search.
			configurationRp.findByEvent(quickSearch.getEvent()).stream().filter(c -> c.getQuickSearches().contains(savedSearch)).forEach(c -> {
				c.addQuickSearchModule(savedSearch);
			});
		}


		return savedSearch;
	}

	public QuickSearch getSearch(int id) {
		Optional<QuickSearch> opt = quickSearchRp.findById(id);
		// Unlike getQuickSearch, a missing id becomes a BusinessException carrying the id as a
		// message argument.
		if (!opt.isPresent())
			throw new BusinessException("quicksearch.not-found").addMessageArgument(id);
		return opt.get();
	}

	public QuickSearch cloneToEvent(Integer id, Event event, Collection<Field> eventFields) {
		QuickSearch original = getQuickSearch(id).orElseThrow(() -> new EntityNotFoundException());
		// The copy is detached from the source: its id is cleared so the save inserts a new row,
		// and it records the source id.
		QuickSearch cloned = new QuickSearch(original);
		cloned.setId(null);
		cloned.setEvent(event);
		cloned.setOriginalId(id);
		cloned.getFields().clear();
		QuickSearch saved = quickSearchRp.save(cloned);

		original.getFields().forEach(of -> {
			// Source fields are mapped to the target event's fields by ventariId. A field with no
			// match in eventFields is not cloned.
			eventFields.stream().filter(ef -> ef.getVentariId() == of.getField().getVentariId()).findAny().ifPresent(ef -> {
				QuickSearchField clonedField = new QuickSearchField(of);
				clonedField.setId(new QuickSearchFieldId(saved,ef));
				clonedField = quickSearchFieldRp.save(clonedField);
				saved.getFields().add(clonedField);
			});
		});

		return saved;

	}

}
