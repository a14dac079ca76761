/*
 * Lists the four severity levels a notification can carry.
 */
package de.u2d.vos.server.business.notification;

public enum MessageSeverity {

	SUCCESS, INFO, WARNING, DANGER;
}
