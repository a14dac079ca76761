package de.u2d.vos.server.web.api.field;

import java.util.ArrayList;

/**
 * Ordered list of client fields, sent as a JSON array and read back from one (search filter).
 */
public class FieldList extends ArrayList<ClientField> {

	private static final long serialVersionUID = 1L;

}
