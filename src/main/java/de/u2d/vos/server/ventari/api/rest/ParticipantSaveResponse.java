/*
 * Binds a save reply whose data is the stored participant, which callPOST unwraps.
 */
package de.u2d.vos.server.ventari.api.rest;

import de.u2d.vos.server.ventari.dto.Participant;

class ParticipantSaveResponse extends Response<Participant> {

}
