/*
 * Transactional service that loads, saves, deletes and copies searches together with their
 * SearchField rows. Search does not persist its own field list, so saveSearch, copySearch and
 * cloneToEvent save the search first and then write each row pointed at the saved instance.
 * deleteSearch removes configuration references and field rows before it removes the search.
 * copySearch and cloneToEvent move fields to another field set by ventari id and leave out fields
 * with no match.
 */
package de.u2d.vos.server.business.search;

import de.u2d.vos.server.business.configuration.ConfigurationRepo;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.field.Field;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.persistence.EntityNotFoundException;
import javax.transaction.Transactional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Transactional
public class SearchService {

    @Autowired
    SearchRepo searchRp;

    @Autowired
    SearchFieldRepo searchFieldRp;

    @Autowired
    ConfigurationRepo configurationRp;

    public Optional<Search> getSearch(int id) {
        return searchRp.findById(id);
    }

    public List<Search> getSearchesToEvent(int eventId) {
        return searchRp.findByEventId(eventId);
    }

    /**
     * Throws NoSuchElementException when no search has the id. Configurations are detached first
     * and the field rows deleted next, so no row still references the search when it is removed.
     */
    public void deleteSearch(int searchId) {
        Search search = searchRp.findById(searchId).get();
        // clear references in configurations
        configurationRp.findBySearch(search).forEach(c -> {
            c.setSearch(null);
            configurationRp.save(c);
        });
        // delete all associations to fields
        searchFieldRp.deleteAll(search.getFields());
        searchRp.delete(search);
    }

    public void deleteSearchsToEvent(Event event) {
        // Runs the full deleteSearch sequence for each search of the event, one at a time.
        searchRp.findByEventId(event.getId()).forEach(s -> deleteSearch(s.getId()));
    }

    public Search saveSearch(Search search) {
        // Snapshot of the rows to keep, taken before the list is cleared further down.
        List<SearchField> fields = new ArrayList<>(search.getFields());
        // delete removed fields
        if (search.getId() != null) {
            // Only an existing search can have stored rows. Each stored row missing from the
            // snapshot is deleted, matched by SearchField.equals, which compares the embedded ids.
            searchFieldRp.findByIdSearch(search).forEach(sfDB -> {
                if (!fields.contains(sfDB)) {
                    searchFieldRp.delete(sfDB);
                }
            });
        }
        // The search is saved with an empty list. Each row is then pointed at the returned
        // instance and saved, because save may return a different object and the row's id must
        // reference the persisted search.
        search.getFields().clear();
        Search savedSearch = searchRp.save(search);
        fields.forEach(sf -> {
            sf.getId().setSearch(savedSearch);
            searchFieldRp.save(sf);
            savedSearch.getFields().add(sf);
        });
        return savedSearch;
    }

    /**
     * Without changeFields the copy keeps the source's rows. With it, a row is kept only if
     * availableFields has a Field under the row's ventari id, and it is repointed to that Field.
     * Example: rows with ventari ids 5 and 7 and a map holding only key 5 give a copy with one
     * row, for the mapped field 5.
     */
    public Search copySearch(Search search, boolean changeFields, Map<Integer, Field> availableFields) {
        Search copy = new Search(search);
        // A null id makes saveSearch skip its deletion step and insert a new search; saveSearch
        // also repoints the copied rows, which still name the source search.
        copy.setId(null);
        if (changeFields) {
            copy.getFields().clear();
            for (SearchField sf : search.getFields()) {
                int ventariId = sf.getId().getField().getVentariId();
                if (availableFields.containsKey(ventariId)) {
                    SearchField sfCopy = new SearchField(sf);
                    sfCopy.getId().setField(availableFields.get(ventariId));
                    copy.getFields().add(sfCopy);
                }
            }
        }
        return saveSearch(copy);
    }

    /**
     * Throws EntityNotFoundException for an unknown id. The clone is saved without rows first so
     * it has an id. Then each original row whose field's ventari id matches one of eventFields is
     * copied with a new id made of the saved clone and that event field. Rows with no match are
     * left out, and when several event fields match, findAny picks one of them.
     */
    public Search cloneToEvent(Integer id, Event event, Collection<Field> eventFields) {
        Search original = getSearch(id).orElseThrow(() -> new EntityNotFoundException());
        Search cloned = new Search(original);
        cloned.setId(null);
        cloned.setEvent(event);
        cloned.setOriginalId(id);
        cloned.getFields().clear();
        Search saved = searchRp.save(cloned);
        original.getFields().forEach(of ->
            eventFields.stream()
                .filter(ef -> ef.getVentariId() == of.getField().getVentariId())
                .findAny().ifPresent(ef -> {
                    SearchField clonedField = new SearchField(of);
                    clonedField.setId(new SearchFieldId(saved, ef));
                    clonedField = searchFieldRp.save(clonedField);
                    saved.getFields().add(clonedField);
                })
            );
        return saved;
    }
}
