/*
 * Typed envelope for the fields answer: its data holds the event's field groups as Group DTOs, and
 * groups stays null when absent.
 */
package de.u2d.vos.server.ventari.api.rest;

import de.u2d.vos.server.ventari.dto.Group;

import java.util.List;

class FieldsResponse extends Response<FieldsResponse.FieldsResponseData> {

	static class FieldsResponseData {

		private List<Group> groups;

		public List<Group> getGroups() {
			return groups;
		}

		public void setGroups(List<Group> groups) {
			this.groups = groups;
		}

	}

}
