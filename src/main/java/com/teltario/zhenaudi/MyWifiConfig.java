/*
 * Wraps WifiManager for an activity to scan, list nearby networks, and add, re-enable or remove
 * saved networks. A broadcast receiver registered in the constructor copies each delivered scan
 * into results and size under the write lock. doWifiScan2 reads them under the read lock to build
 * a sorted, de-duplicated list. release unregisters that receiver. connectWifi parses an entry
 * string into an SSID and a security type, builds a WifiConfiguration through setupSecurity, then
 * adds, saves and enables it.
 */
package com.teltario.zhenaudi;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MyWifiConfig {

    private static final String TAG = "MyWifiConfig";
    Activity m_act;
    WifiManager wifi;
    /**
     * Count from the last delivered scan; doWifiScan2 skips sorting and filtering when it is 0.
     */
    int size = 0;
    List<ScanResult> results = new ArrayList<ScanResult>();
    String ITEM_KEY = "key";
    BroadcastReceiver mReceiver;
    /**
     * Guards results and size between the receiver, which writes them, and doWifiScan2, which
     * reads them.
     */
    private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private final Lock read = readWriteLock.readLock();
    private final Lock write = readWriteLock.writeLock();

    public MyWifiConfig(Activity act) {
        m_act = act;
        wifi = (WifiManager)m_act.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                write.lock();
                results = wifi.getScanResults();
                size = results.size();
                write.unlock();
            }
        };
        // Registered on the activity passed in; release unregisters it from that same activity.
        m_act.registerReceiver(mReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    public void release() {
        m_act.unregisterReceiver(mReceiver);
    }

    public void setWifiEnabled(boolean enable) {
        wifi.setWifiEnabled(enable);
    }

    public WifiInfo getCurrentWifiStatus() {
        return wifi.getConnectionInfo();
    }

    public void startScan() {
        // Wi-Fi is switched on before the scan request, and the results arrive later through the
        // receiver.
        wifi.setWifiEnabled(true);
        wifi.startScan();
    }

    /**
     * Fills r with nearby networks, strongest first, and clears r even when nothing is found. The
     * scan started here completes later, so the list comes from the last scan the receiver already
     * stored, not from this one.
     */
    public void doWifiScan2(List<ScanResult> r)
    {
        Log.d(TAG, "doWifiScan2: ");
        if ( !wifi.isWifiEnabled() ) {
            wifi.setWifiEnabled(true);
        }
        r.clear();
        wifi.startScan();
        try
        {
            read.lock();
            if (size > 0)
            {
                // Orders by signal bucket (0 to 4 from calculateSignalLevel) from high to low,
                // with ties broken by case-insensitive SSID. For example, a network in bucket 4
                // comes before one in bucket 2, and two in bucket 3 sort alphabetically.
                Collections.sort(results, new Comparator<ScanResult>() {
                    @Override
                    public int compare(ScanResult arg0, ScanResult arg1) {
                        int level0 = WifiManager.calculateSignalLevel(arg0.level, 5);
                        int level1 = WifiManager.calculateSignalLevel(arg1.level, 5);
                        if (level0 < level1)
                            return 1;
                        else if (level0 > level1)
                            return -1;
                        else
                            return arg0.SSID.compareToIgnoreCase(arg1.SSID);
                    }
                });

                // Keeps the first entry seen for each SSID, which after sorting is one from its
                // strongest bucket. Blank SSIDs and entries at 2500 MHz or above are dropped,
                // leaving only the 2.4 GHz band.
                HashMap<String, ScanResult> hashMap = new HashMap<String, ScanResult>();
                for (int i = 0; i < results.size(); i++)
                {
                    ScanResult result = results.get(i);
                    if (result.SSID.trim().length() > 0) {
                        if (result.frequency < 2500) {
                            if (!hashMap.containsKey(result.SSID)) {
                                hashMap.put(result.SSID, result);
                                r.add(result);
                            }
                        }
                    }
                }
            }
        }
        catch (Exception e){
            ;
        }
        finally {
            read.unlock();
        }
    }

    /**
     * Wraps the SSID in double quotes unless they are already there, matching the quoted form of
     * saved configurations. For example, Home becomes "Home", and "Home" stays unchanged.
     */
    private String ssidString(String ssid)
    {
        if (!ssid.startsWith("\""))
            ssid = "\"" + ssid;
        if (!ssid.endsWith("\""))
            ssid = ssid + "\"";
        return ssid;
    }

    /**
     * Enables the first saved network whose quoted SSID matches, disabling the others, and returns
     * true. Returns false when nothing matches or the saved list is null.
     */
    public boolean reconnectWifi(String ssid)
    {
        ssid = ssidString(ssid);
        WifiConfiguration config = null;
        List<WifiConfiguration> candidateConfigs = wifi.getConfiguredNetworks();
        if (candidateConfigs == null)
            return false;
        for (WifiConfiguration candidate : candidateConfigs)
        {
            if (candidate.SSID.equals(ssid))
            {
                config = candidate;
                break;
            }
        }
        if (config != null)
        {
            wifi.enableNetwork(config.networkId, true);
        }
        return (config != null);
    }

    /**
     * Uses the same lookup as reconnectWifi, but removes the matching saved network instead.
     */
    public boolean removeWifi(String ssid)
    {
        ssid = ssidString(ssid);
        WifiConfiguration config = null;
        List<WifiConfiguration> candidateConfigs = wifi.getConfiguredNetworks();
        if (candidateConfigs == null)
            return false;
        for (WifiConfiguration candidate : candidateConfigs)
        {
            if (candidate.SSID.equals(ssid))
            {
                config = candidate;
                break;
            }
        }
        if (config != null)
        {
            wifi.removeNetwork(config.networkId);
        }
        return (config != null);
    }

    /**
     * substr must contain " :: ", and the text before it is the SSID. Example: "Home ::
     * [WPA2-PSK]" yields SSID Home and, since "WPA" is found, security "2" (PSK). Without " :: ",
     * indexOf returns -1 and substring throws.
     */
    public void connectWifi(String substr, String password, boolean needReplace, boolean hidden)
    {
        if ( !wifi.isWifiEnabled() ) {
            wifi.setWifiEnabled(true);
        }

        String ssid = substr.substring(0, substr.indexOf(" :: "));

        String message = "Connect to " + ssid;
        WifiConfiguration config = new WifiConfiguration();
        config.hiddenSSID = hidden;

        // These codes are string forms of the SECURITY_ constants below, parsed back in
        // setupSecurity. "WPA" is tested first, so a string naming both picks PSK.
        String security = "0"; // SECURITY_NONE
        if (substr.indexOf("WPA") >= 0)
        {
            security = "2"; // SECURITY_PSK
        }
        else if (substr.indexOf("WEP") >= 0)
        {
            security = "1"; // SECURITY_WEP
        }
        setupSecurity(config, security, password);
        config.SSID = "\"" + ssid + "\"";

        // With needReplace set, only the first saved network with the same quoted SSID is removed
        // before the new one is added.
        if (needReplace)
        {
            // Remove the saved connection with the same SSID
            List<WifiConfiguration> candidateConfigs = wifi.getConfiguredNetworks();
            if (candidateConfigs != null) {
                for (WifiConfiguration candidate : candidateConfigs) {
                    if (candidate.SSID.equals(config.SSID)) {
                        wifi.removeNetwork(candidate.networkId);
                        break;
                    }
                }
            }
        }

        // Connect to network by disabling others.
        wifi.setWifiEnabled(true);

        // Adds, persists, then enables with others disabled; each call's result is only logged,
        // and the method returns nothing.
        int netid = wifi.addNetwork(config);
        Log.d("WifiPreference", "add Network returned " + netid);
        boolean b = wifi.saveConfiguration();
        Log.d("WifiPreference", "saveConfiguration returned " + b );
        b = wifi.enableNetwork(netid, true);
        Log.d("WifiPreference", "enableNetwork returned " + b );
    }

    /**
     * Clears every allowed set first so flags from an earlier setup do not mix with the new type.
     * A null security counts as SECURITY_NONE, and a non-numeric string makes Integer.valueOf
     * throw.
     */
    public void setupSecurity(
        WifiConfiguration config, String security, String password)
    {
        config.allowedAuthAlgorithms.clear();
        config.allowedGroupCiphers.clear();
        config.allowedKeyManagement.clear();
        config.allowedPairwiseCiphers.clear();
        config.allowedProtocols.clear();

        int type = SECURITY_NONE;
        if (security != null)
        {
            type = Integer.valueOf(security);
        }
        int length = 0;
        if (password != null)
        {
            length = password.length();
        }
        switch (type)
        {
            case SECURITY_NONE:
                config.allowedKeyManagement.set(KeyMgmt.NONE);
                break;

            case SECURITY_WEP:
                config.allowedKeyManagement.set(KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);
                config.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);
                if (length != 0)
                {
                    int i = 0;
                    // A 10, 26 or 58 character all-hex key is stored raw; any other key is quoted
                    // so it is read as ASCII text. Only key slot 0 is filled.
                    if ((length == 10 || length == 26 || length == 58) &&
                            password.matches("[0-9A-Fa-f]*"))
                    {
                        config.wepKeys[i] = password;
                    }
                    else
                    {
                        config.wepKeys[i] = '"' + password + '"';
                    }
                }
                break;

            case SECURITY_PSK:
                config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);
                if (length != 0)
                {
                    // Exactly 64 hex characters is stored as a raw key; anything else is quoted as
                    // a passphrase.
                    if (password.matches("[0-9A-Fa-f]{64}"))
                    {
                        config.preSharedKey = password;
                    }
                    else
                    {
                        config.preSharedKey = '"' + password + '"';
                    }
                }
                break;

            // EAP only sets key management and stores no credentials; connectWifi never produces
            // this type.
            case SECURITY_EAP:
                config.allowedKeyManagement.set(KeyMgmt.WPA_EAP);
                config.allowedKeyManagement.set(KeyMgmt.IEEE8021X);
                break;

            default:
                Log.d( TAG, "Invalid security type: " + type);
                break;
        }
    }


    /**
     * Numeric security types that setupSecurity switches on; connectWifi passes them as strings.
     */
    static final int SECURITY_NONE = 0;
    static final int SECURITY_WEP = 1;
    static final int SECURITY_PSK = 2;
    static final int SECURITY_EAP = 3;

    enum PskType
    {
        UNKNOWN,
        WPA,
        WPA2,
        WPA_WPA2
    }
}
