/*
 * Five size constants, XS to XL, for the navbar.
 */
package de.u2d.vos.server.business.theme;

public enum NavbarExpand {
  XS, SM, MD, LG, XL;
}
