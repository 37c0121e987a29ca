/*
 * Reads and writes the app's user settings in the private SharedPreferences file named "share".
 * These cover saved sign-in credentials, auto sign-in and logout flags, a stored key id,
 * per-device P2P credentials, the last direct-connect SSID, notification switches, UI flags and
 * gateway data. Every method opens the same file from the Context it is given, so an instance
 * holds no state and both constructors do nothing. Setters that return boolean use commit, which
 * writes synchronously and reports success. Void setters use apply, which updates memory at once
 * and writes to disk in the background.
 */
package com.teltario.zhenaudi.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public final class SmartHomePreference{
    /**
     * Static, unlike the other keys, because the static getHG100KeyInfo and setHG100KeyInfo need
     * it.
     */
    private static final String KEY_SMART_KEY = "key_smart_key";
    private final String KEY_LOGGED_IN_ID = "key_logged_in_id";
    private final String KEY_LOGGED_IN_PASSWORD = "key_logged_in_password";
    /**
     * Gates the credential getters: the stored id and password are returned only while this flag
     * is true.
     */
    private final String KEY_REMEMBER_ME = "key_remember_me";
    private final String KEY_ALLOW_AUTO_SIGNIN = "key_allow_auto_signin";
    private final String KEY_IS_ACCOUNT_LOGOUT = "key_account_logout";
    private final String KEY_START_DATE = "key_start_date";
    private final String KEY_GATEWAY_SERIAL = "key_gateway_serial";
    /**
     * These prefixes are joined with a device uuid to give one key per device; for example, uuid
     * "abc" gives "key_p2p_id_abc".
     */
    private final String KEY_P2P_ID_PREFIX = "key_p2p_id_";
    private final String KEY_P2P_PASSWORD_PREFIX = "key_p2p_password_";
    private final String KEY_LAST_DIRECT_CONNECT_SSID = "key_last_direct_connect_ssid";
    private final String KEY_NOTIFICATION_POPUP_MESSAGE = "key_notification_popup_message";
    private final String KEY_NOTIFICATION_VIBRATION = "key_notification_vibration";
    private final String KEY_NOTIFICATION_SOUND = "key_notification_sound";
    private final String KEY_WIFI_WIZARD = "key_wifi_wizard";
    private final String HOME_ACTION_SORT_TYPE = "home_action_sort_type";
    private final String GW_CONFIRM_PWD = "gateway_confirm_pwd";
    private final String SHOW_MAIN_SWITCH_HELP = "show_main_switch_help";

    public SmartHomePreference(){
    }

    public SmartHomePreference(Context context){
    }

    public String getLoggedInId(Context context){
        // Mode 0 is Context.MODE_PRIVATE. The result is null when the remember flag is false or
        // unset, even if an id is still stored.
        SharedPreferences  share = context.getSharedPreferences("share", 0);
        boolean remember = share.getBoolean(KEY_REMEMBER_ME, false);
        String id = null;
        if(remember)
            id = share.getString(KEY_LOGGED_IN_ID, null);

        return id;
    }

    public String getLoggedInPassword(Context context){
        SharedPreferences  share = context.getSharedPreferences("share", 0);
        boolean remember = share.getBoolean(KEY_REMEMBER_ME, false);
        String psw = null;
        if(remember)
            psw = share.getString(KEY_LOGGED_IN_PASSWORD, null);

        return psw;
    }

    /**
     * Writes the remember flag, id and password through one editor, so the three values are
     * applied together.
     */
    public void RememberLoggedInData(Context context, String id, String password){
        SharedPreferences share = context.getSharedPreferences("share", 0); //context 需要由App or Activity提供
        Editor editor = share.edit();
        editor.putBoolean(KEY_REMEMBER_ME, true);
        editor.putString(KEY_LOGGED_IN_ID, id);
        editor.putString(KEY_LOGGED_IN_PASSWORD, password);
        editor.apply();        
    }

    public boolean getAllowAutoSignIn(Context context){
        SharedPreferences  share = context.getSharedPreferences("share", 0);
        // Defaults to false when never stored; the branch below returns the stored value either
        // way.
        boolean allowAutoSignIn = share.getBoolean(KEY_ALLOW_AUTO_SIGNIN, false);

        if(allowAutoSignIn)
            return allowAutoSignIn;

        return false;
    }

    public void RememberAllowAutoSignIn(Context context, boolean flag){
        SharedPreferences share = context.getSharedPreferences("share", 0); //context 需要由App or Activity提供
        Editor editor = share.edit();
        editor.putBoolean(KEY_ALLOW_AUTO_SIGNIN, flag);
        editor.apply();
    }
    
    public boolean getIsAccountLogout(Context context){
        SharedPreferences  share = context.getSharedPreferences("share", 0);
        // Same pattern as getAllowAutoSignIn: false when never stored.
        boolean getIsAccountLogout = share.getBoolean(KEY_IS_ACCOUNT_LOGOUT, false);

        if(getIsAccountLogout)
            return getIsAccountLogout;

        return false;
    }
    public void RememberIsAccountLogout(Context context, boolean flag){
        SharedPreferences share = context.getSharedPreferences("share", 0); //context 需要由App or Activity提供
        Editor editor = share.edit();
        editor.putBoolean(KEY_IS_ACCOUNT_LOGOUT, flag);
        editor.apply();
    }    

    /**
     * Clearing the flag alone would already make the credential getters return null; the id and
     * password are also deleted from the file.
     */
    public void ForgetLoggedInData(Context context){
        SharedPreferences share = context.getSharedPreferences("share", 0); //context 需要由App or Activity提供	        
        Editor editor = share.edit();
        editor.putBoolean(KEY_REMEMBER_ME, false);
        editor.remove(KEY_LOGGED_IN_ID);
        editor.remove(KEY_LOGGED_IN_PASSWORD);
        editor.apply();
    }

    /**
     * Static, so it can be called without an instance; returns null until an id has been stored.
     */
    public static String getHG100KeyInfo(Context context) {
        SharedPreferences share = context.getSharedPreferences("share", 0);
        String keyId = share.getString(KEY_SMART_KEY, null);
        return keyId;
    }

    public static void setHG100KeyInfo(Context context, String id)  {
        SharedPreferences share = context.getSharedPreferences("share", 0); //context 需要由App or Activity提供	        
        Editor editor = share.edit();
        editor.putString(KEY_SMART_KEY, id);
        editor.apply();        
    }

    public String getP2pId(Context context, String uuid) {
        SharedPreferences share = context.getSharedPreferences("share", 0);
        // Returns null when nothing is stored for this uuid; a null uuid produces a key ending in
        // "null".
        return share.getString(KEY_P2P_ID_PREFIX + uuid, null);
    }
	
    public String getP2pPassword(Context context, String uuid) {
        SharedPreferences share = context.getSharedPreferences("share", 0);
        return share.getString(KEY_P2P_PASSWORD_PREFIX + uuid, null);
    }

    public String getDirectConnectSSID(Context context) {
        SharedPreferences share = context.getSharedPreferences("share", 0);
        return share.getString(KEY_LAST_DIRECT_CONNECT_SSID, null);
    }

    /**
     * commit blocks until the write finishes and returns false if it failed, which lets callers
     * check the result.
     */
    public boolean setDirectConnectSSID(Context context, String ssid) {
        SharedPreferences share = context.getSharedPreferences("share", 0);
        Editor editor = share.edit();
        editor.putString(KEY_LAST_DIRECT_CONNECT_SSID, ssid);
        return editor.commit();
    }

    public boolean getNotification_PopupMessage(Context context) {
        SharedPreferences share = context.getSharedPreferences("share", 0);
        // The three notification switches default to true when never set, so notifications start
        // enabled.
        return share.getBoolean(KEY_NOTIFICATION_POPUP_MESSAGE, true);
    }

    public boolean setNotification_PopupMessage(Context context, boolean popupMessage) {
        SharedPreferences share = context.getSharedPreferences("share", 0);
        Editor editor = share.edit();
        editor.putBoolean(KEY_NOTIFICATION_POPUP_MESSAGE, popupMessage);
        return editor.commit();
    }

    public boolean getNotification_Vibration(Context context) {
        SharedPreferences share = context.getSharedPreferences("share", 0);
        return share.getBoolean(KEY_NOTIFICATION_VIBRATION, true);
    }

    public boolean setNotification_Vibration(Context context, boolean vibration) {
        SharedPreferences share = context.getSharedPreferences("share", 0);
        Editor editor = share.edit();
        editor.putBoolean(KEY_NOTIFICATION_VIBRATION, vibration);
        return editor.commit();
    }

    public boolean getNotification_Sound(Context context) {
        SharedPreferences share = context.getSharedPreferences("share", 0);
        return share.getBoolean(KEY_NOTIFICATION_SOUND, true);
    }

    public boolean setNotification_Sound(Context context, boolean sound) {
        SharedPreferences share = context.getSharedPreferences("share", 0);
        Editor editor = share.edit();
        editor.putBoolean(KEY_NOTIFICATION_SOUND, sound);
        return editor.commit();
    }

    public boolean getWifiWizard(Context context) {
        SharedPreferences share = context.getSharedPreferences("share", 0);
        // False until setWifiWizard stores a value.
        return share.getBoolean(KEY_WIFI_WIZARD, false);
    }

    public boolean setWifiWizard(Context context, boolean show) {
        SharedPreferences share = context.getSharedPreferences("share", 0);
        Editor editor = share.edit();
        editor.putBoolean(KEY_WIFI_WIZARD, show);
        return editor.commit();
    }

    public int getHomeActionSortType(Context context){
        SharedPreferences share = context.getSharedPreferences("share", 0);
        // Stored as an int; 0 when never set.
        return share.getInt(HOME_ACTION_SORT_TYPE, 0);
    }

    public boolean setHomeActionSortType(Context context, int id){
        SharedPreferences share = context.getSharedPreferences("share", 0);
        Editor editor = share.edit();
        editor.putInt(HOME_ACTION_SORT_TYPE, id);
        return editor.commit();
    }

    public String getGatewayConfirmPWD(Context context) {
        SharedPreferences share = context.getSharedPreferences("share", 0);
        // Falls back to a fixed default string when nothing has been stored.
        return share.getString(GW_CONFIRM_PWD, "0000");
    }

    public void setGatewayConfirmPWD(Context context, String psw) {
        SharedPreferences share = context.getSharedPreferences("share", 0); 
        Editor editor = share.edit();
        editor.putString(GW_CONFIRM_PWD, psw);
        editor.apply();           
    }

    public boolean getShowMainSwitchHelp(Context context){
        SharedPreferences share = context.getSharedPreferences("share", 0);
        // False until setShowMainSwitchHelp stores a value.
        return share.getBoolean(SHOW_MAIN_SWITCH_HELP, false);
    }

    public boolean setShowMainSwitchHelp(Context context, boolean b){
        SharedPreferences share = context.getSharedPreferences("share", 0);
        Editor editor = share.edit();
        editor.putBoolean(SHOW_MAIN_SWITCH_HELP, b);
        return editor.commit();
    }

    public String getStartDate(Context context) {
        SharedPreferences share = context.getSharedPreferences("share", 0);
        // The start date is kept exactly as the string it was given; null when unset or after
        // removeStartDate.
        return share.getString(KEY_START_DATE, null);
    }

    public void setStartDate(Context context, String startDate) {
        SharedPreferences share = context.getSharedPreferences("share", 0); //context 需要由App or Activity提供	        
        Editor editor = share.edit();
        editor.putString(KEY_START_DATE, startDate);
        editor.apply();        
    }

    public void removeStartDate(Context context) {
        SharedPreferences share = context.getSharedPreferences("share", 0); //context 需要由App or Activity提供	        
        Editor editor = share.edit();
        // Removing the key makes getStartDate return null again, which storing an empty string
        // would not do.
        editor.remove(KEY_START_DATE);
        editor.apply();        
    }
    
    public String getGatewaySerial(Context context) {
        SharedPreferences share = context.getSharedPreferences("share", 0);
        // Null when unset or after removeGatewaySerial.
        return share.getString(KEY_GATEWAY_SERIAL, null);
    }

    public void setGatewaySerial(Context context, String gatewaySerial) {
        SharedPreferences share = context.getSharedPreferences("share", 0); //context 需要由App or Activity提供	        
        Editor editor = share.edit();
        editor.putString(KEY_GATEWAY_SERIAL, gatewaySerial);
        editor.apply();        
    }

    public void removeGatewaySerial(Context context) {
        SharedPreferences share = context.getSharedPreferences("share", 0); //context 需要由App or Activity提供	        
        Editor editor = share.edit();
        editor.remove(KEY_GATEWAY_SERIAL);
        editor.apply();        
    }

}
