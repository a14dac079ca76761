/*
 * Binds the health endpoint's reply; checkVentari reads the package-private health flag directly
 * from its data.
 */
package de.u2d.vos.server.ventari.api.rest;

class HealthResponse extends Response<HealthResponse.HealthResponseData> {

	static class HealthResponseData {

		boolean health;

		public boolean isHealth() {
			return health;
		}

		public void setHealth(boolean health) {
			this.health = health;
		}
		
	}

}
