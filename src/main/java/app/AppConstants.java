/*
 * Preference keys for the stored login state, plus pager positions. LOGIN_PAGE must match the
 * order in which the activity adds its pages: settings first, then the user page.
 */
package app;

public class AppConstants {
    // the stored login result
    public static final String LOGIN_ERROR_CODE = "login_error_code";
    public static final String LOGIN_MODE = "login_mode";
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String AUTH_INFO_KEY = "auth_info";

    // the login page and the account page in the user page's pager
    public static final int[] pageIndexes = {0, 1};
    // the user page's index in the activity's pager
    public static final int LOGIN_PAGE = 1;
}
