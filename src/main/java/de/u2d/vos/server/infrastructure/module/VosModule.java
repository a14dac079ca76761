/*
 * Licensable modules; each name is the suffix of a vos.license.module property key.
 */
package de.u2d.vos.server.infrastructure.module;

public enum VosModule {
  PARTICIPANT, ACCREDITATION, SEARCH, CARDPRINT, CARDSCAN, LEADMANAGEMENT, ACTIONBUTTON, RULE, THEME, PHONE, SMS, MAILMERGE, TIMETRACKING, SIGN;
}
