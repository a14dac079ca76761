/*
 * Constant URL paths for the admin pages, each built by prefixing INDEX, so changing INDEX moves
 * every path. The paths fall into "/a/", "/e/" and "/ec/" groups. LoginPage maps LOGIN, and
 * CurrentEventAdvice redirects to EVENT. The class is abstract, so it cannot be instantiated and
 * only its constants are used.
 */
package de.u2d.vos.server.web.admin;

public abstract class AdminPageMapping {

	public static final String INDEX = "/admin";
	/**
	 * The path that LoginPage maps to the login view.
	 */
	public static final String LOGIN = INDEX + "/login";
	public static final String LOGOUT = INDEX + "/logout";

	public static final String SYSTEM = INDEX + "/a/system";
	public static final String EQUIPMENT = INDEX + "/a/equipment";
	public static final String USER = INDEX + "/a/user";
	public static final String IMAGE = INDEX + "/a/image";
	public static final String SIGNATURE_PAD = INDEX + "/a/signature-pad";
	/**
	 * Nested under SIGNATURE_PAD, so it shares that prefix.
	 */
	public static final String SIGNATURE_PAD_STANDBY = INDEX + "/a/signature-pad/standby";

	/**
	 * CurrentEventAdvice redirects here whenever the session holds no current event.
	 */
	public static final String EVENT = INDEX + "/e/event";
	public static final String SCHEDULED_SYNC = INDEX + "/e/scheduled-sync";
	public static final String THEME = INDEX + "/e/theme";

	public static final String CONFIGURATION = INDEX + "/ec/configuration";
	public static final String CARDTEMPLATE = INDEX + "/ec/cardtemplate";
	public static final String PARTICIPANT = INDEX + "/ec/participant";
	public static final String CREATION = INDEX + "/ec/creation";
	public static final String SEARCH = INDEX + "/ec/search";
	public static final String QUICKSEARCH = INDEX + "/ec/quicksearch";
	public static final String ACCREDITATION = INDEX + "/ec/accreditation";
	public static final String LEADMANAGEMENT = INDEX + "/ec/leadmanagement";
	public static final String ACTION = INDEX + "/ec/action";
	public static final String ACTIONBUTTON = INDEX + "/ec/actionbutton";
	public static final String RULE = INDEX + "/ec/rule";
	public static final String CARDPRINT = INDEX + "/ec/cardprint";
	public static final String MAILMERGE = INDEX + "/ec/mailmerge";
	public static final String BCR = INDEX + "/ec/bcr";
	public static final String PHONE = INDEX + "/ec/phone";
	public static final String SMS = INDEX + "/ec/sms";

}
