/*
 * Lists the three visibility values RW, R and W stored for each participant-config field.
 */
package de.u2d.vos.server.business.participant;

public enum FieldVisibility {
    RW, R, W;
}
