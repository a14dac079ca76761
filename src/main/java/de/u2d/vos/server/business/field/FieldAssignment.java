/*
 * Lets generic helpers read the field that an assignment points to.
 */
package de.u2d.vos.server.business.field;

public interface FieldAssignment {

    Field getField();
}
