package com.evritra.dgscale.firmware;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.evritra.dgscale.helper.NetworkHelper;

/**
 * Tells whether the phone is on the Wi-Fi network that a gun in upgrade mode opens.
 */
public class dgFirmwareUpgradeViewController {
    static final String UPGRADE_SSID = "example_EG_upgrade";
    Context context;

    public dgFirmwareUpgradeViewController(Context context) {
        this.context = context;
    }

    public boolean currentWifiEquals_upgrade() {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return UPGRADE_SSID.equals(NetworkHelper.getCurrentWifiSsid(wifiManager));
    }
}
