/*
 * Drives the device-connection screens against Robolectric's Bluetooth and Wi-Fi shadows and a
 * local DrenchGun. The helpers pair, onGunWifi and network set up host state, and tap and
 * pickInPicker act like a user. A status-row click opens BluetoothDeviceListActivity for a result.
 * pickInPicker builds that picker, taps a row and hands the result back to the connect screen. The
 * clients connect off the main thread, so waitFor pumps the main looper until their outcome shows
 * on screen or in a dialog.
 */
package com.evritra.dgscale.activity;

import static com.evritra.dgscale.activity.SessionFormTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evritra.dgscale.AppTestBase;
import com.evritra.dgscale.ConnectWifiTask;
import com.evritra.dgscale.Model.MachineManager;
import com.evritra.dgscale.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.UUID;

import standin.DrenchGun;

public class DevicesTest extends AppTestBase {
    /**
     * Two distinct MAC addresses, so the scale and the reader are separate remote devices of the
     * one default adapter.
     */
    static final String SCALE = "00:11:22:33:44:55", READER = "66:77:88:99:AA:BB";

    /**
     * Names the device and makes it, plus any others passed, the whole bonded set, then turns the
     * adapter on. Each call replaces the bonded set, so a later pair drops every device not passed
     * again in others.
     */
    static BluetoothDevice pair(String address, String name, BluetoothDevice... others) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        HashSet<BluetoothDevice> bonded = new HashSet<>(Arrays.asList(others));
        bonded.add(device);
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(bonded);
        return device;
    }

    /**
     * The idle first lets the list lay out its rows, since getChildAt returns null for a child
     * that does not exist. The position serves as both child index and adapter position, which
     * holds only while the first row is on screen.
     */
    static void tap(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /** Follows the picker the connect screen opened, taps its row and hands its result back as Android does. */
    static void pickInPicker(Activity screen, int row) {
        // This call consumes the recorded request, so each pickInPicker must follow exactly one
        // startActivityForResult from the screen.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(BluetoothDeviceListActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(BluetoothDeviceListActivity.class, request.intent).setup().get();
        tap(picker.findViewById(R.id.devices), row);
        // Tapping a row finishes the picker at once. Its result code and intent then go back
        // through receiveResult, which invokes the screen's onActivityResult for the matching
        // request.
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** The phone's DHCP address, 127.0.0.5, stored little-endian as WifiManager gives it. */
    static void onGunWifi() {
        DhcpInfo dhcp = new DhcpInfo();
        // Worked number: (5 << 24) | 127 is 0x0500007F. Read low byte first, as WifiManager's
        // little-endian form is, that gives 127, 0, 0, 5.
        dhcp.ipAddress = (5 << 24) | 127;
        shadowOf(wifi()).setDhcpInfo(dhcp);
    }

    @Test
    public void scaleRowConnectsThePairedScalePickedAndShowsItsName() throws Exception {
        pair(SCALE, "Scale 1");
        DeviceConnectActivity screen = Robolectric.buildActivity(DeviceConnectActivity.class).setup().get();
        // The scale row is visible from the start, before any tap.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_scale).getVisibility());

        screen.findViewById(R.id.tv_scale_status).performClick();
        pickInPicker(screen, 0);

        // The connect runs on another thread, so the status row turns to the name picked only
        // after waitFor has pumped the looper. The reader's row stays at Connect.
        waitFor(() -> text(screen, R.id.tv_scale_status).equals("Scale 1"));
        assertTrue(MachineManager.getsInstance().getWeightClient().isConnected());
        assertEquals("Connect", text(screen, R.id.tv_eid_status));
    }

    @Test
    public void failedReaderConnectShowsItsAlert() throws Exception {
        BluetoothDevice reader = pair(READER, "Reader");
        // The shadow hands out one RFCOMM socket; closed, its connect throws the exception set.
        BluetoothSocket socket = reader.createRfcommSocketToServiceRecord(UUID.randomUUID());
        shadowOf(socket).setConnectException(new IOException("out of range"));
        socket.close();
        DeviceConnectActivity screen = Robolectric.buildActivity(DeviceConnectActivity.class).setup().get();

        screen.findViewById(R.id.tv_eid_status).performClick();
        pickInPicker(screen, 0);

        // The failure alert comes from the client's thread through the looper. Its text is read
        // from the framework's standard message view, and afterwards the reader row still offers
        // Connect and the client's state is 0.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Could not connect to the eid reader!", message.getText().toString());
        assertEquals("Connect", text(screen, R.id.tv_eid_status));
        assertEquals(0, MachineManager.getsInstance().getEidClient().getState());
    }

    @Test
    public void gunRowConnectsOnTheGunsWifiAndAsksToRetryOtherwise() throws Exception {
        // The controller is kept so the test can later pause, stop and destroy the screen itself.
        ActivityController<DeviceConnectActivity> controller = Robolectric.buildActivity(DeviceConnectActivity.class).setup();
        DeviceConnectActivity screen = controller.get();
        assertNull("the automatic connect off the gun's wifi asks nothing", ShadowAlertDialog.getLatestAlertDialog());

        screen.findViewById(R.id.tv_drench_status).performClick();
        // Off the gun's Wi-Fi, the row click puts up the Connection Error alert synchronously,
        // with no waiting.
        AlertDialog notOnGunWifi = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connection Error", shadowOf(notOnGunWifi).getTitle().toString());

        // On the gun's wifi with the gun not answering: the failed connect asks again.
        onGunWifi();
        notOnGunWifi.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A different latest alert shows that the attempt made on the gun's Wi-Fi failed, with
        // nothing listening, and asked again.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != notOnGunWifi);
        assertEquals("Connect", text(screen, R.id.tv_drench_status));

        // With a DrenchGun listening, the retry alert's positive button connects. Closing the gun
        // when this block ends drops the connection, and the row later returns to Connect.
        try (DrenchGun gun = new DrenchGun(2000, 50, 1)) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> text(screen, R.id.tv_drench_status).equals("Connected"));
            assertTrue(MachineManager.getsInstance().getGunClient().connected());
        }

        // Closed while a retry is pending: the failure that comes after asks nothing of the gone screen.
        waitFor(() -> text(screen, R.id.tv_drench_status).equals("Connect"));
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        // This click starts a connect that has no gun to reach. Destroying the screen right after
        // means its failure arrives once the screen is gone.
        screen.findViewById(R.id.tv_drench_status).performClick();
        controller.pause().stop().destroy();
        // State 0 is waited on as the end of that failed attempt. The extra idle flushes anything
        // posted, so the unchanged latest alert shows no new dialog was raised.
        waitFor(() -> MachineManager.getsInstance().getGunClient().getState() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void bluetoothPickerListsPairedAndFoundDevicesAndReturnsTheTappedOne() throws Exception {
        // An empty bonded set shows the not-found label. A device sent in an ACTION_FOUND
        // broadcast reaches the picker's receiver once the looper idles, and it is then listed and
        // hides the label.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>());
        Activity empty = Robolectric.buildActivity(BluetoothDeviceListActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_not_found).getVisibility());
        BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(SCALE);
        shadowOf(found).setName("Scale 1");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        shadowOf(Looper.getMainLooper()).idle();
        ListView foundList = empty.findViewById(R.id.devices);
        assertEquals(1, foundList.getCount());
        assertEquals(View.GONE, empty.findViewById(R.id.tv_not_found).getVisibility());

        // found is passed as another bonded device so the second picker lists both. A HashSet has
        // no fixed order, so the reader's row is located by its text.
        pair(READER, "Reader", found);
        Activity picker = Robolectric.buildActivity(BluetoothDeviceListActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.devices);
        assertEquals(2, list.getCount());
        assertEquals(View.GONE, picker.findViewById(R.id.tv_not_found).getVisibility());
        int readerRow = list.getItemAtPosition(0).equals("Reader\n" + READER) ? 0 : 1;
        assertEquals("Scale 1\n" + SCALE, list.getItemAtPosition(1 - readerRow));

        tap(list, readerRow);
        // Each row reads name, newline, address. The result carries that whole row text as the
        // name extra and the bare address as the address extra.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("Reader\n" + READER, result.getStringExtra(BluetoothDeviceListActivity.EXTRA_DEVICE_NAME));
        assertEquals(READER, result.getStringExtra(BluetoothDeviceListActivity.EXTRA_DEVICE_ADDRESS));
    }

    /**
     * Builds a scan result with only the two fields this test varies.
     */
    static ScanResult network(String ssid, String capabilities) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.capabilities = capabilities;
        return result;
    }

    @Test
    public void wifiListShowsOpenNetworksAndJoiningOneConnectsTheGun() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<WifiDeviceListActivity> controller = Robolectric.buildActivity(WifiDeviceListActivity.class).setup();
        Activity screen = controller.get();
        // Of the three results, only GUN-1 and GUN-2 are listed, in scan order, and the WPA2
        // network Home is left out.
        shadowOf(wifi()).setScanResults(Arrays.asList(network("GUN-1", "[ESS]"),
                network("Home", "[WPA2-PSK-CCMP][ESS]"), network("GUN-2", "[ESS]")));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.devices);
        assertEquals(Arrays.asList("GUN-1", "GUN-2"), Arrays.asList(list.getItemAtPosition(0), list.getItemAtPosition(1)));
        assertEquals(2, list.getCount());

        // The phone joins the network the app asks for: it reports that SSID and an address from the gun.
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("GUN-2");
        shadowOf(joined).setInetAddress(InetAddress.getByName("127.0.0.5"));
        shadowOf(wifi()).setConnectionInfo(joined);
        // The connection info above makes the phone report GUN-2 with the gun's address. onGunWifi
        // supplies the DHCP address the app reads.
        onGunWifi();
        try (DrenchGun gun = new DrenchGun(2000, 50, 1)) {
            tap(list, 1);
            // Tapping row 1, GUN-2, joins it and connects the gun. The screen finishes once that
            // connect succeeds.
            waitFor(screen::isFinishing);
            assertTrue(MachineManager.getsInstance().getGunClient().connected());
        }
        // The stored network configuration holds the SSID in double quotes, the form WifiManager
        // uses for text SSIDs.
        assertEquals("\"GUN-2\"", wifi().getConfiguredNetworks().get(0).SSID);

        // The gun's later close is no business of the finished screen, and its scan receiver goes with it.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> MachineManager.getsInstance().getGunClient().getState() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog latest before the gun closed is still latest after the client reaches state
        // 0, so the closed connection raised nothing on the finished screen.
        assertSame(loading, ShadowDialog.getLatestDialog());
        // Destroying the screen must unregister its scan receiver. The check matches receivers by
        // class simple name.
        controller.destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(receiver -> receiver.getBroadcastReceiver().getClass().getSimpleName().equals("WifiInfoReceiver")));
    }

    @Test
    public void aCancelledWifiJoinLetsGoOfItsReceiver() {
        // The receiver count before execute is the baseline. Cancelling right after start must
        // bring the count back to it once the task reaches FINISHED, whichever step the cancel
        // interrupted.
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        ConnectWifiTask task = new ConnectWifiTask(RuntimeEnvironment.getApplication());
        task.execute("GUN-1");
        task.cancel(true);
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertEquals(receivers, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }
}
