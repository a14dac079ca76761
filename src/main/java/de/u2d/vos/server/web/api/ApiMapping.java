/*
 * Holds the URL paths of the REST API as constants for use in request mappings. The paths are
 * relative, with no leading slash. The participant paths build on PARTICIPANT.
 */
package de.u2d.vos.server.web.api;

public abstract class ApiMapping {

	public static final String STATUS = "api/status";
	public static final String CLIENTCONFIG = "api/clientconfig";
	public static final String PARTICIPANT = "api/participants";
	/**
	 * Resolves to "api/participants/search".
	 */
	public static final String PARTICIPANT_SEARCH = PARTICIPANT + "/search";
	public static final String PARTICIPANT_QUICKSEARCH = PARTICIPANT + "/quicksearch";
	/**
	 * {participantId} is a path template variable that handlers bind to a parameter.
	 */
	public static final String ACTIONBUTTON = PARTICIPANT + "/{participantId}/action";

	// Modules
	public static final String ACCREDITATION = "api/accreditation";
	public static final String LEADMANAGEMENT = "api/leadmanagement";
	public static final String BCR = "api/bcr";
	public static final String CARDPRINT = "api/cardprint";
	public static final String MAILMERGE = "api/mailmerge";
	public static final String PHONE = "api/phone";
	public static final String SMS = "api/sms";
	public static final String SIGNATURE_PAD = "api/signature-pad";

	// Public
	public static final String PUBLIC_THEME = "api/public/theme";
	public static final String PUBLIC_DOWNLOAD = "api/public/download";

}
