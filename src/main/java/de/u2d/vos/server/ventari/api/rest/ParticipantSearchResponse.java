/*
 * Binds search and single-load replies whose data is a ParticipantSearch page.
 */
package de.u2d.vos.server.ventari.api.rest;

import de.u2d.vos.server.ventari.dto.ParticipantSearch;

class ParticipantSearchResponse extends Response<ParticipantSearch> {

}
