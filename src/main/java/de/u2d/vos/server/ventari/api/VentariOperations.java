/*
 * Contract for the Ventari calls the server relies on: a health check, loading, creating and
 * updating participants, paged participant search, and reading the event's field configuration;
 * VentariRestClient implements it through its abstract base.
 */
package de.u2d.vos.server.ventari.api;

import de.u2d.vos.server.ventari.dto.EventConfig;
import de.u2d.vos.server.ventari.dto.Participant;
import de.u2d.vos.server.ventari.dto.ParticipantSearch;
import de.u2d.vos.server.ventari.dto.TokenValueList;
import de.u2d.vos.server.web.api.search.Page;

public interface VentariOperations {

	public VentariStatus checkVentari();

	public Participant loadParticipant(int participantId);

	public Participant createParticipant(TokenValueList values);

	public Participant updateParticipant(int participantId, TokenValueList values);

	public ParticipantSearch searchParticipant(TokenValueList values, Page page, String sort);

	public EventConfig readEventConfig();

}
