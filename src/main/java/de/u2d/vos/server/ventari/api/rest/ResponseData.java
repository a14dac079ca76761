package de.u2d.vos.server.ventari.api.rest;

/**
 * Base of the data objects that carry a file or a list beside it.
 */
abstract class ResponseData {

}
