/*
 * Reports push registration to a remote registry over HTTP. A device id is made by joining the
 * WLAN MAC address string with the Android ID and hashing the result with MD5. RegisterFcmInfo
 * posts that id together with the registration token to a register or unregister endpoint, whose
 * base URL comes from the "push.registry.url" system property with a built-in default. The call
 * returns true only when the response body contains "success".
 */
package com.teltario.pushnotify;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class AsusServiceHelp {
    private static final String TAG = "AsusServiceHelp";
    /**
     * Lazily created singleton; getInstance is synchronized so concurrent first calls create one
     * instance.
     */
    private static AsusServiceHelp mInstance = null;

    public static final int REGTYPE_REGISTER = 1;
    public static final int REGTYPE_UNREGISTER = 2;

    protected AsusServiceHelp() {

    }

    public static synchronized AsusServiceHelp getInstance() {
        if (mInstance == null) {
            mInstance = new AsusServiceHelp();
        }

        return mInstance;
    }

    public boolean RegisterFcmInfo(Activity activity, int type, String strRegistrationId) {
        // Device id is derived from the WLAN MAC address and the Android ID
        String strDevId;
        strDevId = GenerateUniqueID(activity);

        return RegisterFcmInfo(type, strRegistrationId, strDevId);
    }

    /**
     * Blocks on the network until the server answers, so on Android it must not run on the main
     * thread.
     */
    public boolean RegisterFcmInfo(int type, String strRegistrationId, String strDevId) {
        String strURL = "";
        switch (type) {
            case REGTYPE_REGISTER:
                strURL = System.getProperty("push.registry.url", "http://push.example/Android/HG100") + "/register.php";
                break;
            case REGTYPE_UNREGISTER:
                strURL = System.getProperty("push.registry.url", "http://push.example/Android/HG100") + "/unregister.php";
                break;
        }

        // Any type other than REGTYPE_REGISTER or REGTYPE_UNREGISTER leaves the URL empty and
        // fails here without a request.
        if (strURL.compareTo("") == 0)
            return false;

        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(strURL);
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("DevID", strDevId));
            // Form fields DevID and GoTokID, URL-encoded as UTF-8 in the POST body.
            nameValuePairs.add(new BasicNameValuePair("GoTokID", strRegistrationId));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            HttpResponse response = httpClient.execute(httpPost);

            HttpEntity httpEntity = response.getEntity();
            String result = EntityUtils.toString(httpEntity);

            // log
            if (type == REGTYPE_REGISTER) {
                Log.d(TAG, "[FCMIntentService.java] [Register]"
                        + " DevId:" + strDevId
                        + ", RegId:" + strRegistrationId
                        + ", Result:" + result);
            } else if (type == REGTYPE_UNREGISTER) {
                Log.d(TAG, "[FCMIntentService.java] [Unregister]"
                        + " DevId:" + strDevId
                        + ", RegId:" + strRegistrationId
                        + ", Result:" + result);
            }

            // The match is a substring test, so any body containing "success" counts, wherever it
            // appears.
            return (result
                    .contains("success")) ? true : false;
        } catch (Exception e) {
            // Network, encoding and I/O failures all end up here and yield false.
            Log.d(TAG, "[FCMIntentService.java] [RegisterFcmInfo]"
                    + " Exception:" + e.getMessage());
        } finally {
            // Runs on every path, releasing the client's connections even after an exception.
            httpClient.getConnectionManager().shutdown();
        }

        return false;
    }

    /**
     * The same MAC and Android ID always give the same id, so it is stable across calls on one
     * device.
     */
    public String GenerateUniqueID(Context context) {
        String szLongID = "";
        String szWLANMAC = "";
        String szDevIDShort = "";
        String androidId = "";
        MessageDigest m = null;
        byte p_md5Data[] = null;
        String m_szUniqueID = "";

        androidId = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);

        WifiManager wm = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        WifiInfo info = wm.getConnectionInfo();
        szWLANMAC = info.getMacAddress();
        // The MAC comes first, then the Android ID; swapping them would change every device id.
        szLongID = szWLANMAC + androidId;

        Log.d(TAG, "szWLANMAC:" + szWLANMAC);
        Log.d(TAG, "szDevIDShort:" + szDevIDShort);
        Log.d(TAG, "szLongID:" + szLongID);
        Log.d(TAG, "androidId:" + androidId);

        // compute md5
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        m.update(szLongID.getBytes(), 0, szLongID.length());
        // get md5 bytes
        p_md5Data = m.digest();
        // create a hex string
        m_szUniqueID = new String();
        // Each of the 16 MD5 bytes becomes two hex digits, giving 32 characters.
        for (int i = 0; i < p_md5Data.length; i++) {
            // Masking drops sign extension: byte -1 gives 255, shown as "ff", not a negative
            // value.
            int b = (0xFF & p_md5Data[i]);
            // pad a single hex digit with a leading 0
            if (b <= 0xF) {
                m_szUniqueID += "0";
            }
            // add number to string
            m_szUniqueID += Integer.toHexString(b);
        }
        // Locale.US keeps the uppercase mapping of a to f independent of the device language.
        m_szUniqueID = m_szUniqueID.toUpperCase(Locale.US);

        return m_szUniqueID;
    }
}
