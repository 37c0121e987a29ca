package com.teltario.pushnotify;

/**
 * No-op base class: subclass it and override onDidRegister to receive the new ID.
 */
public class AsusGCMHelpListener {
    /**
     * Called in setRegistrationId() of AsusGCMHelp
     *
     * @param strRegId : your register id
     */
    public void onDidRegister(String strRegId) {
    }
}
