/*
 * Joins the device to a given Wi-Fi SSID in the background and reports success or failure to a
 * Listener. doInBackground finds or adds a saved network for the SSID, enables it and waits on
 * wifiLockObject. WifiBr notifies that lock when a broadcast shows an assigned IP. The task then
 * polls once a second for an IP on the expected SSID, re-enabling the network every few polls and
 * repeating the whole cycle a limited number of times.
 */
package com.evritra.dgscale;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.evritra.dgscale.helper.NetworkHelper;

/**
 * Takes the SSID as params[0] and returns true once the device is on that SSID with an assigned
 * IP. A NETWORK_STATE_CHANGED receiver is registered from onPreExecute until onPostExecute (or
 * onCancelled) to wake the waiting background thread.
 */
public class ConnectWifiTask extends AsyncTask<String, Void, Boolean> {
    private static final int RUN_CONNECT_TO_CAMERA_TASK_SUCCESS = 0;
    private static final int CONNECT_TO_NETWORK_FAILED = 1;
    /**
     * While the device is on a different network, the expected network is re-enabled whenever
     * checkCount is a multiple of 5, that is, at counts 20, 15, 10, 5 and 0.
     */
    private static final int ENABLE_NETWORK_INTERVAL = 5;
    private WifiBr br;
    /**
     * Monitor shared by the background thread, which waits on it, and by WifiBr on the main
     * thread, which notifies it.
     */
    private Object wifiLockObject = new Object();
    String TAG = ConnectWifiTask.class.getSimpleName();

    public interface Listener{
        void onFinish(boolean bSuccess);
    }

    private Context mContext;
    Listener listener;

    public ConnectWifiTask(Context context) {
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        br = new WifiBr();
        IntentFilter wifiFilter = new IntentFilter();
        wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mContext.registerReceiver(br, wifiFilter);
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. Swallowing it makes a repeated unregister harmless.
            mContext.unregisterReceiver(br);
        } catch (Exception e) {
        }

        if (listener != null) {
            listener.onFinish(result);
        }
    }

    /**
     * A cancelled task gets this call instead of onPostExecute, so the receiver is let go here too.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
        try {
            mContext.unregisterReceiver(br);
        } catch (Exception e) {
        }
    }

    @Override
    protected Boolean doInBackground(final String... params) {
        String ssid = params[0];
        Context appContext = MyApplication.getInstance().getApplicationContext();
        final WifiManager wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
        boolean connectingToDeviceNetworkSuccess = false;

        // check if this ssid is saved or not
        int networkId = NetworkHelper.findSavedNetworkId(wifiManager, ssid);
        // -1 means no saved configuration matched the SSID, so an open network is added and the
        // configuration saved.
        if (networkId == -1) {
            // add this ssid
            networkId = NetworkHelper.addOpenNetwork(wifiManager, ssid);
            Log.d(TAG, "Add device network DONE, new network id: " + networkId);
            // save the new network configuration
            boolean saveNetworkSuccess = wifiManager.saveConfiguration();
            Log.d(TAG, "Save new device network DONE, success: " + saveNetworkSuccess);
        }


        // If the id is still -1, the connect loop is skipped, and the task returns false after the
        // final pause.
        if (networkId > -1) {

            // Allows three passes of the outer loop: the post-decrement test sees 2, then 1, then
            // 0, and breaks on 0.
            int retries = 2;
            while (!isCancelled()) {
                // disconnect and re-connect to specified network
                int checkCount = 20;
                if (!NetworkHelper.isConnectingToSsid(wifiManager, ssid)) {
                    // re-enable network
                    boolean enableNetworkSuccess = NetworkHelper.enableNetwork(wifiManager, networkId);
                    Log.d(TAG, "Enable device network done, success: " + enableNetworkSuccess);
                    Log.d(TAG, ">>> current connection ip: " + (wifiManager.getConnectionInfo() != null ? wifiManager.getConnectionInfo().getIpAddress() : ""));

                    // wait for connection success or timeout
                    synchronized (wifiLockObject) {
                        try {
                            // Waits up to 15 s for WifiBr's notify. Whether it times out or is
                            // notified, the code falls through to polling. An interrupt from
                            // cancel(true) reaches the finally block, where the cancelled check
                            // disables the network and leaves the outer loop.
                            wifiLockObject.wait(15000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            if (isCancelled()) {
                                Log.d(TAG, "connectToGunWifi is cancelled, disable network: " + networkId);
                                wifiManager.disableNetwork(networkId);
                                break;
                            }
                        }
                    }
                } else {
                    Log.d(TAG, "connectToGunWifi, app already connected to selected SSID");
                }

                do {

                    // Both WifiInfo and DhcpInfo must report a nonzero IP before the SSID is
                    // checked.
                    if (wifiManager.getConnectionInfo() != null
                            && wifiManager.getConnectionInfo().getIpAddress() != 0
                            && wifiManager.getDhcpInfo() != null
                            && wifiManager.getDhcpInfo().ipAddress != 0) {
                        Log.d(TAG, "IP:" + NetworkHelper.getCurrentIpAddress(wifiManager));
                        // Logs the DHCP server address by masking out each of its four bytes, most
                        // significant first.
                        Log.d(TAG, "SV:" + ((wifiManager.getDhcpInfo().serverAddress & 0xFF000000) >> 24) + "." + ((wifiManager.getDhcpInfo().serverAddress & 0x00FF0000) >> 16)
                                + "." + ((wifiManager.getDhcpInfo().serverAddress & 0x0000FF00) >> 8) + "." + ((wifiManager.getDhcpInfo().serverAddress & 0x000000FF)));
                        // check whether the current ssid is the expected one
                        Log.d(TAG, "Checking ip address, current ssid: " + NetworkHelper.getCurrentWifiSsid(wifiManager));

                        if (NetworkHelper.isConnectingToSsid(wifiManager, ssid)) {
                            connectingToDeviceNetworkSuccess = true;
                            // This break leaves only the polling loop; the retries test below
                            // still runs. With retries left, the outer loop repeats, finds the
                            // SSID already current, skips enabling, and succeeds on its first
                            // poll.
                            break;
                        } else {
                            if (checkCount % ENABLE_NETWORK_INTERVAL == 0) {
                                // re-enable network
                                networkId = NetworkHelper.getAddedNetworkId(MyApplication.getInstance().getApplicationContext(), ssid);
                                Log.d(TAG, "Connected to a normal network -> re-enable expected network: " + ssid + ", id: " + networkId);
                                boolean enableNetworkSuccess = NetworkHelper.enableNetwork(wifiManager, networkId, false);
                                Log.d(TAG, "re-enableNetwork: " + networkId + " : " + enableNetworkSuccess);
                            }
                        }
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } while (checkCount-- > 0 && !isCancelled());

                // Empty branch: with retries left and the task not cancelled, the outer loop
                // repeats and re-enables the network if the SSID is not current.
                if (retries-->0 && !isCancelled()) {
                    // disable and re-connect again
                } else {
                    break;
                }
            }
        }
        //required to wait for this network state become stable.
        try {
            // This 3 s pause runs on every exit path, success or failure, before the result is
            // returned. An interrupt only cuts it short.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "Connecting to device network success: " + connectingToDeviceNetworkSuccess);

        return connectingToDeviceNetworkSuccess;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    private class WifiBr extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null && wifiManager.getDhcpInfo() != null) {
                Log.d(TAG, "Current wifi: " + wifiManager.getConnectionInfo().getSSID() + ", Ip address: " + NetworkHelper.getCurrentIpAddress(wifiManager));
                // Only a broadcast with a nonzero DHCP address wakes the waiter. notify wakes a
                // thread only while it is inside the 15 s wait, so a notify at any other time has
                // no effect.
                if (wifiManager.getDhcpInfo().ipAddress != 0) {
                    synchronized (wifiLockObject) {
                        wifiLockObject.notify();
                    }
                }
            }
        }
    }
}
