/*
 * Holds app-wide constants: status and sex codes with their Malay display texts, session keys,
 * date patterns, timing values, a sample profile list in JSON, and one helper that sets up a
 * progress dialog. Several code groups reuse the same letters, so a code only has meaning inside
 * its own group.
 */
package com.dorterio.procode.ndy.dorterio.constant;

import android.app.ProgressDialog;

public class Constant {
	public static final String PROFILE_JSON = "profile_json";
	public final static String LOG = "firebaselog";

	/**
	 * Plain numbers with no unit attached here; the code that reads them decides what unit they
	 * are in.
	 */
	public static final long TIME_OUT = 10;
	public static final long READ_TIME_OUT = 10;
	public static final long WRITE_TIME_OUT = 10;

	public static final String CALON_SESS = "CalonSess";
	public static final String LOCATION_TXT = "Lokasi";
	/**
	 * SimpleDateFormat-style patterns: the first puts the four-digit year first and keeps
	 * millisecond precision, and the second is day-month-year with no time part.
	 */
	public static final String DATE_FORMAT_MYSQL = "yyyy-MM-dd HH:mm:ss.SSS";
	public static final String DATE_FORMAT_ANDROID = "dd-MM-yyyy";

	public static final String SESSION = "SESSION";
	public static final String REQUEST = "REQUEST";
	public static final String REQUEST_DIAKTIF = "REQUEST_DIAKTIF";
	public static final String REQUEST_CHANGE_NUMBER = "REQUEST_CHANGE_NUMBER";

	/**
	 * Single-letter user state codes, each distinct within this group; USER_REGISTER shares "R"
	 * with USER_REGISTERED and USER_STATUS_REGISTER below, so comparing a stored value with any of
	 * them gives the same result.
	 */
	public static final String USER_REGISTER = "R";
	public static final String USER_UPDATE = "U";
	public static final String USER_VALIDATED = "V";
	public static final String USER_INACTIVE = "I";
	public static final String USER_ACTIVE = "A";
	public static final String USER_PENDING = "P";
	public static final String USER_BLOCKED = "B";
	public static final String USER_NOT_EXIST = "X";

	/**
	 * A second code group, in which USER_PREMIUM is "P", the same letter as USER_PENDING, so a
	 * stored "P" on its own cannot tell the two apart.
	 */
	public static final String USER_REGISTERED = "R";
	public static final String USER_PREMIUM = "P";

	public static final String USER_PREMIUM_TXT = "Pengguna Premium";
	public static final String USER_REGULAR_TXT = "Pengguna Biasa";

	public static final String INTERNAL_ERROR = "<html><head><title>Error</title></head><body>Internal Server Error</body></html>";
	public final static String OK = "OK";

	public static final String IMAGE_ORIGINAL = "original";

	public static final String USER_STATUS_REGISTER = "R";

	public static final String SEX_TXT = "Jantina";
	/**
	 * Stored codes paired with display texts; Listing.getStatusDiri accepts either the code or the
	 * text form.
	 */
	public static final String SEX_MALE = "M";
	public static final String SEX_FEMALE = "F";
	public static final String SEX_MALE_TXT = "Lelaki";
	public static final String SEX_FEMALE_TXT = "Perempuan";

	public static final int LOAD_MAX_RESULT = 10;
	/**
	 * 20 * 60 * 1000 evaluates to 1,200,000, which is twenty minutes when read as milliseconds;
	 * the product fits easily in an int.
	 */
	public static final int CHAT_LISTENER_DELAY = 20*60*1000;
	public static final int CHAT_LISTENER_DELAY_BG_SVC = 20*60*1000;
	public static final int UPDATE_SESSION_TIME_DELAY = 100000;

	public static final String SESSION_LOCATION = "LOCATION";
	public static final String USER_ID = "userId";
	public static final String NAME = "name";
	public static final String BOARD = "BOARD";

	/**
	 * Hard-coded JSON array of ten sample profile objects. Its keys, such as createdDate,
	 * updatedDate and location, do not all match ProfileBean's field names, which use created and
	 * lastUpdate and have no location.
	 */
	public static final String DEV_DUMMY_PROFILE_LIST = "[{\"id\":41,\"userId\":\"0100000001\",\"name\":\"Chinatsu Yoshikawa\",\"born\":\"Wed Feb 10 22:01:06 SGT 2016\",\"aboutMe\":\"Mirakurun\",\"candidateCriteria\":\"only Yui Senpai\",\"status\":\"R\",\"location\":null,\"sex\":\"F\",\"job\":null,\"expiryDate\":null,\"createdDate\":1455170465702,\"updatedDate\":null},"
			+ "{\"id\":42,\"userId\":\"0100000002\",\"name\":\"Son Goku\",\"born\":\"Wed Feb 10 22:01:43 SGT 2016\",\"aboutMe\":\"super saiyan\",\"candidateCriteria\":\"kungfu girl\",\"status\":\"R\",\"location\":null,\"sex\":\"M\",\"job\":null,\"expiryDate\":null,\"createdDate\":1455170503561,\"updatedDate\":null},"
			+ "{\"id\":43,\"userId\":\"0100000003\",\"name\":\"Vegita\",\"born\":\"Wed Feb 10 22:02:32 SGT 2016\",\"aboutMe\":\"proud super saiyan\",\"candidateCriteria\":\"Mechanic girl\",\"status\":\"R\",\"location\":null,\"sex\":\"M\",\"job\":null,\"expiryDate\":null,\"createdDate\":1455170551233,\"updatedDate\":null},"
			+ "{\"id\":62,\"userId\":\"2\",\"name\":\"User 2\",\"born\":\"Thu Feb 11 19:59:29 SGT 2016\",\"aboutMe\":\"test 2\",\"candidateCriteria\":\"criteria 2\",\"status\":\"R\",\"location\":null,\"sex\":\"M\",\"job\":null,\"expiryDate\":null,\"createdDate\":1455249569397,\"updatedDate\":null},"
			+ "{\"id\":60,\"userId\":\"0\",\"name\":\"User 0\",\"born\":\"Thu Feb 11 19:59:26 SGT 2016\",\"aboutMe\":\"test 0\",\"candidateCriteria\":\"criteria 0\",\"status\":\"R\",\"location\":null,\"sex\":\"M\",\"job\":null,\"expiryDate\":null,\"createdDate\":1455249565256,\"updatedDate\":null},"
			+ "{\"id\":61,\"userId\":\"1\",\"name\":\"User 1\",\"born\":\"Thu Feb 11 19:59:27 SGT 2016\",\"aboutMe\":\"test 1\",\"candidateCriteria\":\"criteria 1\",\"status\":\"R\",\"location\":null,\"sex\":\"F\",\"job\":null,\"expiryDate\":null,\"createdDate\":1455249567741,\"updatedDate\":null},"
			+ "{\"id\":63,\"userId\":\"3\",\"name\":\"User 3\",\"born\":\"Thu Feb 11 19:59:31 SGT 2016\",\"aboutMe\":\"test 3\",\"candidateCriteria\":\"criteria 3\",\"status\":\"R\",\"location\":null,\"sex\":\"F\",\"job\":null,\"expiryDate\":null,\"createdDate\":1455249569428,\"updatedDate\":null},"
			+ "{\"id\":64,\"userId\":\"4\",\"name\":\"User 4\",\"born\":\"Thu Feb 11 19:59:31 SGT 2016\",\"aboutMe\":\"test 4\",\"candidateCriteria\":\"criteria 4\",\"status\":\"R\",\"location\":null,\"sex\":\"M\",\"job\":null,\"expiryDate\":null,\"createdDate\":1455249569459,\"updatedDate\":null},"
			+ "{\"id\":65,\"userId\":\"5\",\"name\":\"User 5\",\"born\":\"Thu Feb 11 19:59:31 SGT 2016\",\"aboutMe\":\"test 5\",\"candidateCriteria\":\"criteria 5\",\"status\":\"R\",\"location\":null,\"sex\":\"F\",\"job\":null,\"expiryDate\":null,\"createdDate\":1455249569475,\"updatedDate\":null},"
			+ "{\"id\":66,\"userId\":\"6\",\"name\":\"User 6\",\"born\":\"Thu Feb 11 19:59:31 SGT 2016\",\"aboutMe\":\"test 6\",\"candidateCriteria\":\"criteria 6\",\"status\":\"R\",\"location\":null,\"sex\":\"M\",\"job\":null,\"expiryDate\":null,\"createdDate\":1455249569522,\"updatedDate\":null}]";

	/**
	 * Applies a fixed look to the given dialog: the message Loading..., an indeterminate spinner,
	 * and cancelable so the user can dismiss it. It changes and returns the same instance, so the
	 * call can be chained before show(); a null dialog throws NullPointerException.
	 */
	public static ProgressDialog getProgressDialogStyle(ProgressDialog progDailog) {
		progDailog.setMessage("Loading...");
		progDailog.setIndeterminate(true);
		progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDailog.setCancelable(true);
		return progDailog;
	}
	
}
