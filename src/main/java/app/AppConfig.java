/*
 * Holds the build's version numbers and the update-info address; updateUrl stays assignable, and
 * the settings test points it at its own server.
 */
package app;

public class AppConfig {
    // as in AndroidManifest.xml
    public static final int versionCode = 1;
    public static final String versionName = "1.0";

    // where UpdateChecker fetches the update info (JSON) from
    public static String updateUrl = "http://localhost:8080/update.json";
}
