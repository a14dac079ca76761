package de.u2d.vos.server.business.field;

/**
 * Type of a field. VentariService maps the remote field type to these names ("Input" becomes
 * TEXT, "Radio Button" becomes RADIO).
 */
public enum FieldType {
	TEXT,
	TEXTAREA,
	SELECT,
	RADIO,
	CHECKBOX,
	DATE,
	TIME,
	UPLOAD
}
