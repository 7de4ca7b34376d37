/*
 * Provides Wi-Fi helpers built on WifiManager: SSID quoting, looking up saved network ids, adding
 * an open network, enabling a network, and reading the DHCP address. WifiManager reports SSIDs
 * wrapped in double quotes. For that reason, lookups strip quotes before comparing with the
 * caller's bare SSID, and addOpenNetwork adds them back. Lookups yield NETWORK_NOT_FOUND when
 * nothing matches, and addOpenNetwork returns the id that enableNetwork takes.
 * isConnectingToGunWifi combines these to test whether the current address contains a prefix taken
 * from a string resource.
 */
package com.evritra.dgscale.helper;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.evritra.dgscale.MyApplication;
import com.evritra.dgscale.R;

import java.util.List;

public class NetworkHelper {

    /**
     * Also the value WifiManager.addNetwork returns on failure, so callers can test both results
     * the same way.
     */
    public static final int NETWORK_NOT_FOUND = -1;
    public static String TAG = "NetworkHelper";

    /**
     * Matches by substring. For example, "[WPA2-PSK-CCMP][ESS]" contains "WPA" and counts as
     * locked, while "[ESS]" alone counts as open. A null capabilities string throws
     * NullPointerException.
     */
    public static boolean isOpenWifi(String capabilities) {
        String[] lockedSecurityMode = new String[] { "WEP", "WPA", "WPA2" };
        boolean isLocked = false;
        for (int i = lockedSecurityMode.length - 1; i >= 0; i--) {
            if (capabilities.contains(lockedSecurityMode[i])) {
                isLocked = true;
                break;
            }

        }

        return !isLocked;
    }

    /**
     * Returns false when there is no connection info. Otherwise it compares the caller's bare
     * SSID, which must not be null, with the unquoted current SSID.
     */
    public static boolean isConnectingToSsid(WifiManager wifiManager, String networkSsid) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return false;
        }

        String currentSsid = convertToNoQuotedString(getCurrentWifiSsid(wifiManager));
        return networkSsid.equals(currentSsid);
    }

    /**
     * Returns an empty string when the manager or its connection info is null, so callers never
     * get null from here.
     */
    public static String getCurrentWifiSsid(WifiManager wifiManager) {
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                return convertToNoQuotedString(wifiInfo.getSSID());
            }
        }
        return "";
    }

    public static String convertToNoQuotedString(String string) {
        // Strips only when a quote is both the first and the last character. For example,
        // "\"Lab\"" becomes Lab, while Lab and null come back unchanged.
        if (string != null && string.indexOf("\"") == 0 && string.lastIndexOf("\"") == (string.length() - 1)) {
            string = string.substring(1, (string.length() - 1));
        }

        return string;
    }

    public static String convertToQuotedString(String string) {
        return "\"" + string + "\"";
    }


    /**
     * The loop does not stop at the first match, so with duplicate SSIDs the last saved id wins.
     * getAddedNetworkId returns the first instead.
     */
    public static int findSavedNetworkId(WifiManager wifiManager, String networkSsid) {
        Log.d(TAG, "Find saved network id for ssid: " + networkSsid);
        int savedNetworkId = NETWORK_NOT_FOUND;

        List<WifiConfiguration> wifiConfigurationList = wifiManager.getConfiguredNetworks();
        if (wifiConfigurationList != null) {
            for (WifiConfiguration wifiConfiguration : wifiConfigurationList) {
                // The SSID always has "" as first and last character
                if (!TextUtils.isEmpty(wifiConfiguration.SSID)) {
                    if (convertToNoQuotedString(wifiConfiguration.SSID)
                            .equals(networkSsid)) {
                        savedNetworkId = wifiConfiguration.networkId;
                        Log.d(TAG, "Found SSID in saved networks, networkId: " +savedNetworkId);
                    }
                }
            }
        }

        if (savedNetworkId == NETWORK_NOT_FOUND) {
            Log.d(TAG, "Not Found SSID in saved networks");
        }

        return savedNetworkId;
    }

    /**
     * KeyMgmt.NONE with OPEN authentication describes a network with no password. The result is
     * the new network id, or -1 if the system refuses it.
     */
    public static int addOpenNetwork(WifiManager wifiManager, String ssid) {
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        wifiConfiguration.SSID = convertToQuotedString(ssid);

        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);

        return wifiManager.addNetwork(wifiConfiguration);
    }

    public static boolean enableNetwork(WifiManager wifiManager, int networkId) {
        return enableNetwork(wifiManager, networkId, true);
    }

    /**
     * The flag only decides whether the current connection is dropped first. The network is always
     * enabled with a connection attempt, and reconnect runs either way. It returns false when the
     * manager is null.
     */
    public static boolean enableNetwork(WifiManager wifiManager, int networkId,
            boolean disableOthers) {
        boolean status = false;
        if (wifiManager != null) {
            if (disableOthers) {
                wifiManager.disconnect();
            }

            status = wifiManager.enableNetwork(networkId, true);
            wifiManager.reconnect();
        }

        return status;
    }

    /**
     * Gets WifiManager from the application context and returns the first configuration whose
     * unquoted SSID matches, or NETWORK_NOT_FOUND for a null context, manager or list.
     */
    public static int getAddedNetworkId(Context context, String ssid) {
        if (context != null) {
            Context appContext = context.getApplicationContext();
            WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);

            if (wifiManager != null) {
                List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
                if (configuredNetworks != null) {
                    for (WifiConfiguration configuration : configuredNetworks) {
                        if (!TextUtils.isEmpty(configuration.SSID)) {
                            if (convertToNoQuotedString(configuration.SSID).equals(ssid)) {
                                return configuration.networkId;
                            }
                        }
                    }
                }
            }
        }

        return NETWORK_NOT_FOUND;
    }
    public static String getCurrentIpAddress(WifiManager wifiManager) {

        int ipAddress = 0;
        if (wifiManager.getDhcpInfo() != null) {
            ipAddress = wifiManager.getDhcpInfo().ipAddress;
        }

        // The address is stored little-endian: lowest byte is the first octet
        String ipString = (ipAddress & 0xff) + "."
                + (ipAddress >> 8 & 0xff) + "."
                + (ipAddress >> 16 & 0xff) + "."
                + (ipAddress >> 24 & 0xff);

        return ipString;
    }

    public static boolean isConnectingToGunWifi() {
        MyApplication myApplication = MyApplication.getInstance();
        Context context = myApplication.getApplicationContext();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String ipAddress= NetworkHelper.getCurrentIpAddress(wifi);
        // The prefix may match anywhere in the dotted string, not only at its start.
        if (ipAddress.contains(context.getString(R.string.gun_ip_prefix))) {
            return true;
        }else{
            return false;
        }
    }
}
