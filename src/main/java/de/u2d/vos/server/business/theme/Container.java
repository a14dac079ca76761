/*
 * Six container sizing constants, from AUTO through XL to FLUID.
 */
package de.u2d.vos.server.business.theme;

public enum Container {
  AUTO, SM, MD, LG, XL, FLUID;
}
