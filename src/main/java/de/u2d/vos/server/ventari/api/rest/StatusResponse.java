/*
 * Binds the participant-status list reply; readParticipantStatus passes this list into the event
 * config as its status options.
 */
package de.u2d.vos.server.ventari.api.rest;

import de.u2d.vos.server.ventari.dto.ParticipantStatus;

import java.util.List;

public class StatusResponse extends Response<StatusResponse.StatusResponseData> {

	static class StatusResponseData {

		private List<ParticipantStatus> status;

		public List<ParticipantStatus> getStatus() {
			return status;
		}

		public void setStatus(List<ParticipantStatus> status) {
			this.status = status;
		}

	}

}
