/*
 * Gson fills these nested objects from the auth JSON by matching field names exactly, including
 * user_name and EndTime. A renamed field would silently stay at its default. authInfo is null
 * until a login or a stored copy fills it.
 */
package app.auth;

public class AuthHolder {
    // what the sign-in service answers on a login, read by Gson
    public static AuthInfo authInfo;

    public static class AuthInfo {
        public Service service;
        public User user;
    }

    public static class Service {
        public String name;
        public String reseller;
        // 1: a demo service
        public int type;
        public String telephone;
        public String website;
    }

    public static class User {
        public String user_name;
        // 1 enabled, -1 registered, 0 disabled
        public int user_status;
        // ms since 1970; 0: no end
        public long EndTime;
    }
}
