/*
 * Lists the two ways a notification can be presented.
 */
package de.u2d.vos.server.business.notification;

public enum MessageRole {

	ALERT, MODAL;
}
