/*
 * Binds the token endpoint's reply, whose data is a VentariAuthToken that getAuthToken unwraps.
 */
package de.u2d.vos.server.ventari.api.rest;

import de.u2d.vos.server.ventari.dto.VentariAuthToken;

public class TokenResponse extends Response<VentariAuthToken> {

}
