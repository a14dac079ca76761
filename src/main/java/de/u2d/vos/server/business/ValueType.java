package de.u2d.vos.server.business;

/**
 * Kind of value; VALUE covers everything not listed separately.
 */
public enum ValueType {

    /** all other value types */
    VALUE,

    /** time value */
    TIME,

    /** toggle value */
    TOGGLE,

    /** user value */
    USER,

    /** value for time tracking */
    TIMETRACKING;

}
