/*
 * Three completion modes a LeadManagement must have; stored by constant name.
 */
package de.u2d.vos.server.business.leadmanagement;

public enum MaskCompletion {

    RESET,

    READ,

    EDIT;

}
