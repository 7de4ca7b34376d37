package com.evritra.dgscale.Model;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.evritra.dgscale.BluetoothClient;
import com.evritra.dgscale.GunClient;
import com.evritra.dgscale.MyApplication;
import com.evritra.dgscale.WeightClient;
import com.evritra.dgscale.helper.NetworkHelper;

/**
 * Holds the one client of each device the app talks to: the drench gun, the scale and the EID
 * reader.
 */
public class MachineManager {
    private static MachineManager sInstance;
    Context context;
    GunClient gunClient;
    WeightClient weightClient;
    BluetoothClient eidClient;
    String connectedSsid;

    public static synchronized MachineManager getsInstance() {
        if (sInstance == null) {
            sInstance = new MachineManager(MyApplication.getInstance().getApplicationContext());
        }
        return sInstance;
    }

    MachineManager(Context context) {
        this.context = context;
        gunClient = new GunClient();
        weightClient = new WeightClient(context);
        eidClient = new BluetoothClient(context);
    }

    public GunClient getGunClient() {
        return gunClient;
    }

    public WeightClient getWeightClient() {
        return weightClient;
    }

    public BluetoothClient getEidClient() {
        return eidClient;
    }

    /**
     * Keeps the SSID of the network the gun was reached on.
     */
    public void updateConnectedSsid() {
        connectedSsid = NetworkHelper.getCurrentWifiSsid((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
    }
}
