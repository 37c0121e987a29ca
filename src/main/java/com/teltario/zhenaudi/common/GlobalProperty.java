/*
 * Holds application-wide feature switches and test settings as mutable static fields. Their field
 * initializers run first. Then the RELEASE_VERSION initializer calls MakeReleaseProperty, which
 * overwrites several of them with release values and turns on ENABLE_HTTPS. Two further private
 * helpers set local-LAN debug switches and relay test settings in the same way, returning true so
 * they can serve as initializers.
 */
package com.teltario.zhenaudi.common;

public class GlobalProperty {
    /**
     * Starts false but is set true by MakeReleaseProperty during class initialization, whatever
     * argument that method gets.
     */
    public static boolean ENABLE_HTTPS;
    public static boolean ENABLE_WS = true;

    public static boolean IGNORE_NETWORK_DISCONNECT_NOTIFY;
    public static boolean USE_DIRECT_CONNECT;
    public static boolean HIDE_HISTORY;
    public static boolean HIDE_AGAIN;
    public static boolean HIDE_PUSHNOTICE_ALERT = true;
    public static boolean HIDE_MAIN_SWITCH;
    /**
     * Initialized true here and reset to false by MakeReleaseProperty(true), because that call
     * runs after this initializer; the next flag behaves the same way.
     */
    public static boolean SKIP_GET_ASUS_RELAY_SERVICE = true;
    public static boolean SKIP_CHECK_ASUS_RELAY_DEVICE_ALOVE = true;
    public static boolean USE_TOAST;
    public static boolean REMEMBER_LOGIN = true;
    public static boolean USE_LOGCAT;
    public static boolean USE_CHECK_VERSION_RENEW;

    public static boolean USE_SMART_LINK = true;
    public static boolean LOCAL_LAN_DEBUG;
    public static boolean LOCAL_LAN_FORCE_GATEWAY_SEARCH; // Force gateway
                                                          // search on local for
                                                          // debugging
    public static boolean ENABLE_TAISEIA_MONITOR_TOOL;
    public static boolean NO_ASUS_AUTHENTICATION;

    public static boolean USE_COMPUTEX = true;
    public static boolean SHOW_TIME_CONDITION = true;

    public static boolean ENABLE_RELAY_ANYWHERE_TEST;

    public static boolean SKIP_FCM;
    public static boolean SKIP_GCM = true; // pushes come through FCM; the GCM path is not registered
    public static boolean KEEP_TUTK_CONNECT_IN_BACKGROUND;
    public static boolean KEEP_RECEIVE_WS_MSG_IN_BACKGROUND;

    public static boolean IGNORE_USER_VERIFY_NOTIFY; // ignore notification dialog
                                                     // that user is not verified
                                                     // yet
    public static boolean ENABLE_SIGNUP_FLOW_JAPAN; // show Japan-like signup
                                                    // flow and skip verify on
                                                    // ASUS

    public static String RELAY_ANYWHERE_TEST_ACCOUNT = "";
    public static String RELAY_ANYWHERE_TEST_PASSWORD = "";

    public static String RELAY_ANYWHERE_TUTK_KEY = "";
    public static String RELAY_ANYWHERE_TUTK_FULL_KEY = "";

    public static boolean RELAY_ANYWHERE_USER_ADD_ENABLE;
    public static String RELAY_ANYWHERE_COMFIRM_PW = "";

    // must stay after the other fields so their initializers do not override it
    public static final boolean RELEASE_VERSION = MakeReleaseProperty(true);

    /**
     * Turns on the relay test switches and fills the test account, password and key fields. It
     * then builds the full-key field as an XML request whose id and password elements both hold
     * RELAY_ANYWHERE_TUTK_KEY, so the key must be assigned before that concatenation reads it.
     */
    private static boolean MakeShieldingRoomTestProperty() {
        ENABLE_RELAY_ANYWHERE_TEST = true;

        RELAY_ANYWHERE_USER_ADD_ENABLE = true;

        RELAY_ANYWHERE_COMFIRM_PW = "0000";
        RELAY_ANYWHERE_TEST_ACCOUNT = "test.user@mail.example";
        RELAY_ANYWHERE_TEST_PASSWORD = "<TEST_PASSWORD>";
        RELAY_ANYWHERE_TUTK_KEY = "<TUTK_KEY>";
        RELAY_ANYWHERE_TUTK_FULL_KEY =
                "<?xml version='1.0' encoding='utf-8'?>\n<root>\n"
                        + "<method>\n2</method>\n" + "<parameters>\n" + "<id>\n"
                        + RELAY_ANYWHERE_TUTK_KEY + "</id>\n" + "<password>\n"
                        + RELAY_ANYWHERE_TUTK_KEY + "</password>\n" + "<gatewayname>\n"
                        + "HG100_sheilding_room" + "</gatewayname>\n" + "</parameters>\n"
                        + "</root>\n    ";
        return true;
    }

    /**
     * Switches the app to local-network testing: direct connect, forced gateway search, hidden
     * history and skipped account authentication. Nothing here reverts them.
     */
    private static boolean MakeLocalTestProperty() {
        IGNORE_NETWORK_DISCONNECT_NOTIFY = true;
        USE_DIRECT_CONNECT = true;
        HIDE_HISTORY = true;
        HIDE_PUSHNOTICE_ALERT = true;
        HIDE_MAIN_SWITCH = false;
        USE_TOAST = false;
        REMEMBER_LOGIN = true;
        LOCAL_LAN_DEBUG = true;
        LOCAL_LAN_FORCE_GATEWAY_SEARCH = true;
        NO_ASUS_AUTHENTICATION = true;

        return true;
    }

    /**
     * With release true, it turns off the LAN debug and authentication-skip switches, shows
     * history and enables the relay service lookups; with false, those fields keep their
     * initializer values. HTTPS is enabled in both cases, and the argument is returned as
     * RELEASE_VERSION.
     */
    private static boolean MakeReleaseProperty(boolean release) {

        if (release) {
            LOCAL_LAN_DEBUG = false;
            LOCAL_LAN_FORCE_GATEWAY_SEARCH = false;
            NO_ASUS_AUTHENTICATION = false;

            USE_TOAST = false;
            REMEMBER_LOGIN = true;
            HIDE_HISTORY = false;
            HIDE_AGAIN = true;
            HIDE_PUSHNOTICE_ALERT = true;
            HIDE_MAIN_SWITCH = false;
            SKIP_GET_ASUS_RELAY_SERVICE = false;
            SKIP_CHECK_ASUS_RELAY_DEVICE_ALOVE = false;
        }
        ENABLE_HTTPS = true;
        return release;
    }

}
