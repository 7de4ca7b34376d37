/*
 * Lists nearby open wifi networks and joins the one the user taps, then connects to the gun over
 * it. Once location permission is granted on API 23 and up, or directly on older versions,
 * startScan registers a receiver and asks WifiManager to scan. The first scan-results broadcast
 * fills mResultList and the adapter in the same order, so a tapped row index finds its ScanResult.
 * A tap runs ConnectWifiTask, checks NetworkHelper.isConnectingToGunWifi, then connects the shared
 * GunClient, and the screen finishes once the gun reports connected.
 */
package com.evritra.dgscale.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.dgscale.ConnectWifiTask;
import com.evritra.dgscale.GunClient;
import com.evritra.dgscale.Model.MachineManager;
import com.evritra.dgscale.R;
import com.evritra.dgscale.helper.NetworkHelper;

import java.util.ArrayList;
import java.util.List;

public class WifiDeviceListActivity extends MyActivity {

    /**
     * Log tag taken from the runtime class name.
     */
    String TAG = getClass().getSimpleName();

    TextView tvHeader;
    ListView deviceListView;

    TextView notFoundTextView;


    // Member fields
    private ArrayAdapter<String> mDevicesArrayAdapter;

    private WifiManager mWifiManager;
    /**
     * Holds only open networks, index-aligned with the adapter rows. It stays null until scan
     * results are first processed, and the receiver checks that null so only the first broadcast
     * fills the list.
     */
    private List<ScanResult> mResultList;
    /**
     * Registered in startScan and unregistered in onDestroy.
     */
    private WifiInfoReceiver wifiInfoReceiver;


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_wifi_list;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTitle("Wifi Device");

        // Initialize the array adapter for the wifi network list
        mDevicesArrayAdapter = new ArrayAdapter<>(this, R.layout.device_name, R.id.tv_name);
        deviceListView.setAdapter(mDevicesArrayAdapter);
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row i maps to mResultList entry i because both were filled in the same order.
                connectToGunWifi(mResultList.get(i).SSID);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 87);
            } else {
                // Permission has already been granted
                startScan();
            }
        } else {
            startScan();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A denial, or an empty grantResults when the request is interrupted, starts no scan. The
        // list then stays empty and wifiInfoReceiver stays null.
        for (int i = 0; i < grantResults.length; i++) {
            if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                //only start scanning after grant
                startScan();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no scan started, as when the location permission was refused.
        if (wifiInfoReceiver != null) {
            unregisterReceiver(wifiInfoReceiver);
        }
    }

    void startScan () {
        showLoading();
        IntentFilter mIntentFilter = new IntentFilter();
        wifiInfoReceiver = new WifiInfoReceiver();
        mIntentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        mIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // The receiver is registered before the scan is requested so the results broadcast cannot
        // arrive unheard.
        registerReceiver(wifiInfoReceiver, mIntentFilter);

        mWifiManager = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
        boolean startScanSuccess = mWifiManager.startScan();
        // This result is only logged. The list fills when a SCAN_RESULTS_AVAILABLE_ACTION
        // broadcast arrives, and until then loading stays shown.
        Log.d(TAG, "startScanSuccess: " + startScanSuccess);
    }

    void processWifiScanResult () {
        WifiManager wifiMgr = (WifiManager)getApplicationContext().getSystemService(WIFI_SERVICE);
        mResultList = new ArrayList<>();
        List<ScanResult> results = wifiMgr.getScanResults();
        Log.d(TAG, "processWifiScanResult, result size: " + results.size());
        List<String> modelSSids = new ArrayList<>();
        // The loop walks backwards and inserts at index 0, so both lists keep scan order while
        // dropping networks that are not open. Example: [A open, B secured, C open] gives C, skips
        // B, then puts A in front, giving [A, C].
        for (int i = results.size() -1 ; i >= 0; i--) {
            ScanResult result = results.get(i);
            Log.d(TAG, "wifi: " + result.SSID +", isOpenWifi: " + NetworkHelper.isOpenWifi(result.capabilities) +", " + result.capabilities);
            if(NetworkHelper.isOpenWifi(result.capabilities)){
                mResultList.add(0, result);
                modelSSids.add(0, result.SSID);
            }
        }
        updateDeviceList(modelSSids);
    }

    void updateDeviceList (List<String> modelSSids) {
        hideLoading();
        mDevicesArrayAdapter.clear();

        mDevicesArrayAdapter.addAll(modelSSids);
        // The not-found text shows only when no open network was found.
        notFoundTextView.setVisibility(modelSSids.isEmpty() ? View.VISIBLE : View.GONE);

    }

    void connectToGunWifi (String ssid) {
        ConnectWifiTask connectWifiTask = new ConnectWifiTask(this);
        connectWifiTask.setListener(new ConnectWifiTask.Listener() {
            @Override
            public void onFinish(boolean result) {
                if(!result) {
                    hideLoading();
                    showAlertDialog("Could not connect to selected wifi network");
                } else {
                    // A successful join still has to land on the gun's network before the gun
                    // connection is tried.
                    if(!NetworkHelper.isConnectingToGunWifi()) {
                        hideLoading();
                        showAlertDialog("Could not connect to the drench gun.");
                        return;
                    }

                    // When wifi is connected, still need to wait for the app to be connected to gun's wifi
                    connectToGunConnection();
                }
            }
        });
        showLoading();
        // Loading stays shown on success until connectToGunConnection reports an outcome.
        connectWifiTask.execute(ssid);
    }

    void connectToGunConnection () {
        GunClient gunClient = MachineManager.getsInstance().getGunClient();
        // Only onConnected clears the listener and finishes. Failure or close leaves this screen
        // open with an alert so that another network can be tapped.
        gunClient.setConnectionListener(new GunClient.ConnectionListener() {
            @Override
            public void onConnected() {
                // The connected SSID is recorded before the screen closes.
                MachineManager.getsInstance().updateConnectedSsid();
                hideLoading();
                gunClient.setConnectionListener(null);
                finish();
            }

            @Override
            public void onConnectFailed() {
                hideLoading();
                showAlertDialog("Could not connect to the drench gun.");
            }

            @Override
            public void onConnectionClose() {
                hideLoading();
                showAlertDialog("Could not connect to the drench gun.");
            }
        });
        gunClient.connectToGun();
    }

    private class WifiInfoReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The filter registers scan results, network state and connectivity. Connectivity
            // broadcasts reach only the default branch and do nothing.
            switch(intent.getAction()){
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    Log.d(TAG ,"Received WIFI_STATE_CHANGED_ACTION");
                    break;
                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                    if(mResultList == null){
                        processWifiScanResult();
                    }

                    Log.d(TAG ,"Received SCAN_RESULTS_AVAILABLE_ACTION");
                    break;
                case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                    Log.d(TAG ,"Received NETWORK_STATE_CHANGED_ACTION");
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    // mWifiManager is set in startScan. Without DHCP info there is no IP address
                    // to log, so nothing is logged.
                    if (mWifiManager != null && mWifiManager.getDhcpInfo() != null){
                        String ip = NetworkHelper.getCurrentIpAddress(mWifiManager);
                        String ssid = mWifiManager.getConnectionInfo().getSSID();
                        Log.d(TAG ,"Current wifi: " +  ssid +", Ip address: " + ip + ", state: " + networkInfo.getDetailedState().name());

                    }

                    break;
                default:
                    break;
            }

        }
    }
}
