/*
 * Shared string keys for flags that record the registration status.
 */
package com.teltario.pushnotify;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

}
