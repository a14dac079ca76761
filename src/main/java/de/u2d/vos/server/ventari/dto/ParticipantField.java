/*
 * A participant's token/value pair that adds nothing to TokenValue.
 */
package de.u2d.vos.server.ventari.dto;

public class ParticipantField extends TokenValue {

}
