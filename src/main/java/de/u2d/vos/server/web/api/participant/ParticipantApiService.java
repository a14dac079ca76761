/*
 * Resolves scanned codes and search filters to participants through the Ventari REST client, and
 * accredits a participant. scanParticipantSingleResult tries the configured scan fields in order
 * and stops at the first one that gives a single id, while scanParticipantSearchResult asks every
 * scan field and gathers all hits through searchParticipants. accreditParticipant loads a
 * participant, publishes a BuildParticipantEvent so listeners build the client view, and, when an
 * impact is configured, writes the impact values back and builds the view again. Each public
 * method builds its own client from the configuration's event and the current bearer token.
 */
package de.u2d.vos.server.web.api.participant;

import com.google.common.primitives.Ints;

import de.u2d.vos.server.business.accreditation.AccreditationScan;
import de.u2d.vos.server.business.accreditation.BarcodeParser;
import de.u2d.vos.server.business.configuration.Configuration;
import de.u2d.vos.server.business.configuration.ConfigurationService;
import de.u2d.vos.server.business.event.Event;
import de.u2d.vos.server.business.field.FieldService;
import de.u2d.vos.server.business.field.FieldTokenMap;
import de.u2d.vos.server.business.impact.ImpactService;
import de.u2d.vos.server.business.rule.Rule;
import de.u2d.vos.server.infrastructure.MessageResolver;
import de.u2d.vos.server.ventari.VentariService;
import de.u2d.vos.server.ventari.api.VentariClient;
import de.u2d.vos.server.ventari.api.rest.VentariRestClient;
import de.u2d.vos.server.ventari.dto.Participant;
import de.u2d.vos.server.ventari.dto.ParticipantSearch;
import de.u2d.vos.server.ventari.dto.TokenValueList;
import de.u2d.vos.server.web.api.AuthenticationFacade;
import de.u2d.vos.server.web.api.error.ApiException;
import de.u2d.vos.server.web.api.search.BuildParticipantSearchEntryEvent;
import de.u2d.vos.server.web.api.search.ClientSearchResult;
import de.u2d.vos.server.web.api.search.Page;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Service for scanning, searching and accrediting participants.
 */
@Service
public class ParticipantApiService {
    /**
     * Publishes the build events that listeners fill in; every caller reads the built participant
     * or entry straight after publishEvent returns, so it relies on the listeners having run by
     * then.
     */
    @Autowired
    ApplicationEventPublisher eventPblshr;
    @Autowired
    AuthenticationFacade authFcd;
    @Autowired
    MessageResolver msg;
    @Autowired
    VentariService ventariSrvc;
    @Autowired
    ConfigurationService configSrvc;
    @Autowired
    FieldService fieldSrvc;
    @Autowired
    ImpactService impactSrvc;
    /**
     * Resolves a scanned value to exactly one participant id using the configured scan fields.
     *
     * @return the id of the participant
     */
    public int scanParticipantSingleResult(Configuration config,
                                           String scanned,
                                           Locale locale,
                                           UriComponentsBuilder uriBuilder) {
        // Set when a real-field search found more than one participant, so a failed scan reports
        // an ambiguous code instead of an unknown one.
        boolean idEquivocal = false;
        Integer participantId = null;
        // Without an accreditation section no scan field is tried and the method ends with
        // "participant.id".
        if (config.getAccreditation() != null) {
            // Created at the first real-field search and reused for later fields within the same
            // call.
            VentariRestClient vc = null;
            // The order of the scan fields sets precedence: the first field that yields an id ends
            // the loop with break.
            for (AccreditationScan as : config.getAccreditation().getScanFields()) {
                int fieldVentariId = as.getId().getField().getVentariId();
                if (fieldVentariId == -3) { // barcode
                    // An empty Optional means the code is not a barcode for this event, and the
                    // next scan field is tried.
                    Optional<Integer> optParticipantId = BarcodeParser.getParticipantId(config.getEvent().getVentariId(), scanned);
                    if (optParticipantId.isPresent()) {
                        participantId = optParticipantId.get();
                        break;
                    }
                } else if (fieldVentariId == -2) { // participant id
                    // For example "12a" fails this check, while "007" passes and parses to 7.
                    boolean onlyDigits = scanned.chars()
                            .allMatch(Character::isDigit);
                    // Ints.tryParse gives null for an empty code or one beyond the int range, so
                    // the next scan field is tried.
                    if (onlyDigits) {
                        participantId = Ints.tryParse(scanned);
                        if (participantId != null) {
                            break;
                        }
                    }
                } else if (fieldVentariId > 0) { // real field
                    Map<String, String> filterMap = new HashMap<>();
                    Page page = new Page();
                    // The filter is keyed by the field token because the Ventari search filters by
                    // token.
                    filterMap.put(as.getId().getField().getToken(), scanned); // use the Token not the id
                    if (vc == null) {
                        vc = new VentariClient.Builder()
                                .forEvent(config.getEvent())
                                .withAuth(authFcd.getBearerToken())
                                .build();
                    }
                    // Searches with a default Page and an empty sort string.
                    ParticipantSearch participantSearch = vc.searchParticipant(new TokenValueList(filterMap), page, "");
                    // No hit moves on to the next field; several hits only mark the code as
                    // ambiguous and the loop goes on, so a later field with a single hit still
                    // decides.
                    if (participantSearch.getResultCount() > 0) {
                        if (participantSearch.getResultCount() > 1) {
                            // more than one
                            idEquivocal = true;
                        } else {
                            // just one hit, this is a good hint
                            participantId = participantSearch.getParticipants().get(0).getId();
                            break;
                        }
                    }
                }
            }
        }
        // Example: two hits on the first field and none on the others gives
        // "participant.id.equivocal"; no hits at all gives "participant.id".
        if (participantId == null) {
            if (idEquivocal) {
                throw new ApiException("participant.id.equivocal");
            }
            throw new ApiException("participant.id");
        }
        return participantId;
    }


    /**
     * Collects all participants matching a scanned value in any of the configured scan fields.
     *
     * @return the matching participants
     */
    public ClientSearchResult scanParticipantSearchResult(Configuration config,
                                                          String scanned,
                                                          Locale locale,
                                                          UriComponentsBuilder uriBuilder) {
        ClientSearchResult result = new ClientSearchResult();
        // One Page object is passed to every searchParticipants call below, and each call
        // overwrites its totals.
        Page page = new Page();
        if (config.getAccreditation() != null) {
            for (AccreditationScan as : config.getAccreditation().getScanFields()) {
                int fieldVentariId = as.getId().getField().getVentariId();
                // Reset for every scan field, so only the current field's barcode or id lookup is
                // used below.
                Integer participantId = null;
                if (fieldVentariId == -3) { // barcode
                    Optional<Integer> optParticipantId = BarcodeParser.getParticipantId(config.getEvent().getVentariId(), scanned);
                    if (optParticipantId.isPresent()) {
                        participantId = optParticipantId.get();
                    }
                } else if (fieldVentariId == -2) { // participant id
                    boolean onlyDigits = scanned.chars().allMatch(Character::isDigit);
                    if (onlyDigits) {
                        participantId = Ints.tryParse(scanned);
                    }
                } else if (fieldVentariId > 0) { // real field
                    Map<String, String> filterMap = new HashMap<>();
                    filterMap.put(as.getId().getField().getToken(), scanned); // use the Token not the id
                    // searchParticipants throws "search.not-configured" when the configuration has
                    // no search section, so this branch needs one.
                    ClientSearchResult psr = searchParticipants(config, filterMap, locale, uriBuilder, page, "");
                    if (!psr.getParticipants().isEmpty()) {
                        // Hits are appended without merging, so a participant found through two
                        // scan fields is added twice.
                        result.getParticipants().addAll(psr.getParticipants());
                    }
                }
                // Barcode and id fields give only an id, so it is looked up through an "id" filter
                // to get a full search entry like the real fields do.
                if (participantId != null) {
                    Map<String, String> filterMap = new HashMap<>();
                    filterMap.put("id", String.valueOf(participantId));
                    ClientSearchResult psr = searchParticipants(config, filterMap, locale, uriBuilder, page, "");
                    if (!psr.getParticipants().isEmpty()) {
                        result.getParticipants().addAll(psr.getParticipants());
                    }
                }
            }
        }
        // The count is the number of collected entries across all scan fields, not a total
        // reported by Ventari.
        result.setCount(result.getParticipants().size());
        return result;
    }

    /**
     * Loads the participant, builds it with the load rules and, unless accreditation is disabled
     * for it, applies the configured impact, rebuilds it with the accreditation rules and adds a
     * success message.
     */
    public ClientParticipant accreditParticipant(Integer participantId,
                                                 Integer configId,
                                                 Locale locale,
                                                 UriComponentsBuilder uriBuilder) {
        Configuration config = configSrvc.getConfiguration(configId);
        Event event = config.getEvent();
        VentariRestClient vc = new VentariClient.Builder()
                .forEvent(event)
                .withAuth(authFcd.getBearerToken())
                .build();
        Participant participant = vc.loadParticipant(participantId);
        // Built once from the event's fields and the request language, and used for both builds.
        FieldTokenMap fieldTokenMap = new FieldTokenMap(fieldSrvc.getFieldsToEvent(event), locale.getLanguage());
        BuildParticipantEvent buildEvent =
                new BuildParticipantEvent(this,
                        config, participant, fieldTokenMap,
                        Rule.EXEC_LOAD,
                        locale,
                        authFcd.getVentariTokenId(),
                        uriBuilder.path("/").toUriString());
        // Listeners fill the ClientParticipant; replaceUploadValues then works on that result with
        // the same client.
        eventPblshr.publishEvent(buildEvent);
        buildEvent.replaceUploadValues(vc);
        ClientParticipant accreditParticipant = buildEvent.getParticipant();
        // A participant with accreditation disabled is returned as loaded: no impact is written
        // and no success message is added.
        if (accreditParticipant.isAccreditationDisabled()) {
            return accreditParticipant;
        }

        // apply the configured impact values and rebuild the participant
        if (
                config.getAccreditation() != null && config.getAccreditation().getImpact() != null
        ) {
            final TokenValueList tokenValues = new TokenValueList();
            // Impact values are computed from the impact, the logged-in user's login and the
            // participant's current values; their keys are field ids, turned into field tokens for
            // the update.
            impactSrvc.getImpactValues(config.getAccreditation().getImpact(), authFcd.getUser().getLogin(),
                            Optional.of(participant.getValues().toMap()))
                    .entrySet().forEach(
                            entry -> tokenValues.putVal(fieldSrvc.getFieldById(entry.getKey()).getToken(), entry.getValue())
                    );
            // The participant returned by the update is the one rebuilt, so the response shows the
            // values after accreditation.
            participant = vc.updateParticipant(participantId, tokenValues);
            BuildParticipantEvent buildEventAfterAccreditation =
                    new BuildParticipantEvent(this,
                            config, participant, fieldTokenMap,
                            Rule.EXEC_ACCREDITATION,
                            locale,
                            authFcd.getVentariTokenId(),
                            uriBuilder.path("/").toUriString());
            eventPblshr.publishEvent(buildEventAfterAccreditation);
            buildEventAfterAccreditation.replaceUploadValues(vc);
            accreditParticipant = buildEventAfterAccreditation.getParticipant();
        }
        // Added whether or not an impact was configured, as long as accreditation was not
        // disabled.
        accreditParticipant.appendMessage().success()
                .title(msg.get("api.participant.success.accredit.title", locale))
                .text(msg.get("api.participant.success.accredit.message", locale))
                .alert();
        return accreditParticipant;
    }

    public ClientSearchResult searchParticipants(Configuration config, Map<String, String> filterMap, Locale locale, UriComponentsBuilder uriBuilder, Page page, String sort) {
        ClientSearchResult searchResult = new ClientSearchResult();
        // Checked before any client is built, so nothing is sent to Ventari without a search
        // configuration.
        if (config.getSearch() == null) {
            throw new ApiException("search.not-configured");
        }
        Event event = config.getEvent();
        VentariRestClient vc = new VentariClient.Builder()
                .forEvent(event)
                .withAuth(authFcd.getBearerToken())
                .build();
        ParticipantSearch participantSearch = vc.searchParticipant(new TokenValueList(filterMap), page, sort);
        FieldTokenMap fieldTokenMap = fieldSrvc.getFieldTokenMap(event, locale.getLanguage());
        // The page is filled from the search: for example 45 results over 3 pages with 20 on this
        // page gives total 3, totalItems 45 and items 20.
        searchResult.setCount(participantSearch.getResultCount());
        page.setTotal(participantSearch.getPageCount());
        page.setTotalItems(participantSearch.getResultCount());
        page.setItems(participantSearch.getParticipants().size());
        searchResult.setPage(page);
        // Each hit goes through a BuildParticipantSearchEntryEvent, and the entry built by the
        // listeners is added to the result.
        for (Participant p : participantSearch.getParticipants()) {
            BuildParticipantSearchEntryEvent buildEvent = new BuildParticipantSearchEntryEvent(this, config, p, fieldTokenMap, vc, locale, authFcd.getVentariTokenId(), uriBuilder.path("/").toUriString());
            eventPblshr.publishEvent(buildEvent);
            searchResult.addEntry(buildEvent.getEntry());
        }
        return searchResult;
    }
}
