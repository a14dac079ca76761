/*
 * The gateway routes, sent in lower case as the route parameter.
 */
package de.u2d.vos.server.business.sms;

public enum SMSRoute {
	LOWCOSTPLUS,
	DIRECTPLUS;
}
