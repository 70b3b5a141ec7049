/*
 * Build-time switches kept as mutable statics and read when pages are built. Tests flip them and
 * then restore them in finally blocks.
 */
package app;

public class AppSettings {
    public static boolean autoStartDefault = false;
    /**
     * This is the fallback for the player preference in applyPlayerSetting.
     */
    public static int defaultPlayer = 0;
    public static boolean showServerRow = true;
    public static boolean showVodConnRow = false;
    public static boolean showAboutUs = true;
    public static boolean DEVICE_LOGIN_ENABLED = true;
    public static boolean SHOW_SERVICE_PERIOD = true;
    public static boolean SHOW_LOGOUT_BUTTON = true;
    public static String USERNAME_SUFFIX = "";
}
