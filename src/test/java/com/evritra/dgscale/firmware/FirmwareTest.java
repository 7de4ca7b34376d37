package com.evritra.dgscale.firmware;

import static com.evritra.dgscale.activity.SessionFormTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.evritra.dgscale.AppTestBase;
import com.evritra.dgscale.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import standin.DrenchGun;
import standin.FirmwareServer;

/**
 * Download from the firmware server stand-in, then the YMODEM upload to the gun stand-in.
 * Conscrypt is off: with it first among the providers, the JDK's own TLS (which the firmware server
 * stand-in serves with) fails to start, as Conscrypt rejects the binary curves that its named groups list.
 */
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FirmwareTest extends AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Random bytes from fixed seeds give each test exact content to compare. 105472 and 51200 are
     * whole multiples of 1024, at 103 and 50 blocks.
     */
    byte[] b0 = image(105472, 0), b1 = image(51200, 1), b2 = image(51200, 2);
    FirmwareServer server;

    @Before
    public void freshProcess() {
        // Both fields are static and would otherwise carry over between tests in one process.
        Fragment_DgUpgradeProtocol.ALERTPRESSED = false;
        DG_Ymodem.blkNumber = 1;
    }

    @After
    public void stopServer() {
        // server stays null in tests that never call download.
        if (server != null) server.close();
    }

    @Test
    public void downloadStoresTheImagesAndShowsThePlistVersion() throws Exception {
        Activity_Firmware activity = download();

        assertEquals("Software version 2.5.1 ready", text(activity, R.id.statusLabel));
        FileSettings settings = new FileSettings();
        // Only the image's length is compared, since the next test shows the stored arrays can
        // reach 128000 bytes for B0.
        assertArrayEquals(b0, Arrays.copyOf(settings.getFirmwareFileB0(activity), b0.length));
        assertArrayEquals(b1, Arrays.copyOf(settings.getFirmwareFileB1(activity), b1.length));
        assertArrayEquals(b2, Arrays.copyOf(settings.getFirmwareFileB2(activity), b2.length));
        assertEquals("2.5.1", settings.getFirmwareVersion(activity));
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof Fragment_DgUpgradeProtocol);
    }

    @Test
    public void imagesLargerThanTheirBuffersEndTheDownloadAtAFullBuffer() throws Exception {
        // Each image is larger than its buffer: 129024 against 128000 for B0, and 65024 against
        // 64000 for B1 and B2.
        b0 = image(129024, 0);
        b1 = image(65024, 1);
        b2 = image(65024, 2);
        Activity_Firmware activity = download();

        assertEquals("Software version 2.5.1 ready", text(activity, R.id.statusLabel));
        FileSettings settings = new FileSettings();
        // The stored arrays equal exactly the first 128000 or 64000 bytes, and the status still
        // reports the version. So a full buffer ends that file's download without an error.
        assertArrayEquals(Arrays.copyOf(b0, 128000), settings.getFirmwareFileB0(activity));
        assertArrayEquals(Arrays.copyOf(b1, 64000), settings.getFirmwareFileB1(activity));
        assertArrayEquals(Arrays.copyOf(b2, 64000), settings.getFirmwareFileB2(activity));
    }

    @Test
    public void noNetworkOrNoServerShowsTheError() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored for the second half.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // With no active network, the screen reports Network Error and does not start downloading.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity_Firmware offline = Robolectric.buildActivity(Activity_Firmware.class).setup().get();
        assertEquals("Network Error", text(offline, R.id.statusLabel));

        // The network is back but no server was started, so the download is tried and fails.
        shadowOf(connectivity).setActiveNetworkInfo(connected);
        Activity_Firmware noServer = Robolectric.buildActivity(Activity_Firmware.class).setup().get();
        waitFor(() -> !text(noServer, R.id.statusLabel).startsWith("Downloading"));
        assertEquals("Firmware failed to download", text(noServer, R.id.statusLabel));
    }

    @Test
    public void uploadToABank1GunSendsImageB2AndUpdatesTheFileFormat() throws Exception {
        // Port 0 takes any free port, which pointAtGunAndGo reads back. Bank 1 makes the gun reply
        // <01.02.03.B1>.
        try (DrenchGun gun = new DrenchGun(0, 100, 1)) {
            Activity_Firmware activity = download();
            Button go = activity.findViewById(R.id.upgradeButton);
            // Go is pressed before the Wi-Fi SSID is faked, so the screen refuses and keeps the
            // button label.
            go.performClick();
            assertEquals("You must be connected to the\"example_EG_upgrade\" network in order to update the firmware",
                    text(activity, R.id.statusLabel));
            assertEquals("Go", go.getText().toString());

            pointAtGunAndGo(activity, gun);
            AlertDialog upload = dialogShown();
            // The dialog quotes the version from the gun's reply and the version from the plist,
            // and asks for the file-format update.
            assertEquals("Current firmware is 01.02.03\r\nWe need to update your gun to a new file format before upgrading "
                    + "the firmware. \r\nDo you want to update to 2.5.1?", shadowOf(upload).getMessage().toString());
            upload.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> text(activity, R.id.statusLabel).endsWith("Completed"));

            assertEquals("File Format Update Completed", text(activity, R.id.statusLabel));
            assertEquals("Ok", go.getText().toString());
            // A bank-1 gun gets image B2, announced as 51200 bytes.
            assertUploaded(b2, "51200", gun.packets);
            assertEquals(0, gun.packets.get(gun.packets.size() - 1)[0]);
        }
    }

    @Test
    public void uploadToABank0GunSendsImageB0AndCompletes() throws Exception {
        try (DrenchGun gun = new DrenchGun(0, 100, 0)) {
            Activity_Firmware activity = download();
            pointAtGunAndGo(activity, gun);
            dialogShown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> text(activity, R.id.statusLabel).endsWith("Completed"));

            assertEquals("Firmware update Completed", text(activity, R.id.statusLabel));
            assertUploaded(b0, "105472", gun.packets);
            assertEquals(0x01, gun.packets.get(gun.packets.size() - 1)[0]);
        }
    }

    @Test
    public void anOldGunAsksForTheBankThenUploadsThatImage() throws Exception {
        // Bank -1 makes the gun answer "Invalid number", so the screen asks which bank to use.
        try (DrenchGun gun = new DrenchGun(0, 100, -1)) {
            Activity_Firmware activity = download();
            pointAtGunAndGo(activity, gun);
            AlertDialog bank = dialogShown();
            assertEquals("Firmware Bank", shadowOf(bank).getTitle().toString());
            bank.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            // The next dialog replaces the bank dialog, so the wait ends when the latest dialog is
            // a different one.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != bank);
            dialogShown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> text(activity, R.id.statusLabel).endsWith("Completed"));

            // Choosing the negative button sends B2, the same image a bank-1 gun gets.
            assertUploaded(b2, "51200", gun.packets);
        }
    }

    @Test
    public void aVersionReplyOfNeitherFormEndsTheRunWithAnError() throws Exception {
        try (DrenchGun gun = new DrenchGun(0, 100, 1)) {
            // The reply becomes <1.2.3.B1>, which matches neither form the screen accepts.
            gun.version = "1.2.3";
            Activity_Firmware activity = download();
            pointAtGunAndGo(activity, gun);
            waitFor(() -> text(activity, R.id.statusLabel).startsWith("Transmit"));

            assertEquals("Transmit Incomplete or Interrupted.", text(activity, R.id.statusLabel));
            assertTrue(text(activity, R.id.instructionsLabel).contains("exited with code 10"));
            // The run ends with exit code 10 and no confirmation dialog.
            assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    private Activity_Firmware download() throws Exception {
        File files = folder.getRoot();
        Files.write(new File(files, "EGFirmware.plist").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">"
                + "<dict><key>name</key><string>EG</string><key>version</key><string>2.5.1</string></dict></plist>").getBytes());
        Files.write(new File(files, "EG_B0.bin").toPath(), b0);
        Files.write(new File(files, "UPGRADE_B1.bin").toPath(), b1);
        Files.write(new File(files, "UPGRADE_B2.bin").toPath(), b2);
        // The server is given the folder to serve and the keystore file and password for its TLS.
        server = new FirmwareServer(files, new File("target/firmware-server.p12"), "changeit".toCharArray());
        Activity_Firmware activity = Robolectric.buildActivity(Activity_Firmware.class).setup().get();
        waitFor(() -> !text(activity, R.id.statusLabel).startsWith("Downloading"));
        return activity;
    }

    private static void pointAtGunAndGo(Activity_Firmware activity, DrenchGun gun) {
        // commit writes synchronously, so the address and port are stored before the Go click
        // reads them.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("ipAddress", "127.0.0.1")
                .putString("portNumber", String.valueOf(gun.getPort())).commit();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // This SSID is the network the refusal message names, so Go proceeds.
        shadowOf(wifi).setSSID("example_EG_upgrade");
        shadowOf((WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        activity.findViewById(R.id.upgradeButton).performClick();
    }

    private static AlertDialog dialogShown() {
        // getLatestAlertDialog can still return an earlier dismissed dialog, so the wait also
        // needs isShowing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The initial packet names the file and size, then the data packets carry the image in block order. */
    private static void assertUploaded(byte[] image, String size, List<byte[]> packets) {
        // The first 30 bytes hold the 3-byte header, the 16-byte name with its NUL, and the size
        // digits with their NUL.
        assertTrue(new String(packets.get(0), 0, 30, StandardCharsets.ISO_8859_1).contains("EG_Firmware.bin\0" + size + "\0"));
        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        int block = 1;
        for (byte[] packet : packets) {
            // Only STX packets carry image data. The (byte) cast compares block numbers from 128
            // on as the packet's signed byte.
            if (packet[0] == 0x02) {
                assertEquals((byte) block++, packet[1]);
                sent.write(packet, 3, 1024);
            }
        }
        // The joined data must equal the image exactly, with no padding, which holds because each
        // image is a whole number of 1024-byte blocks.
        assertArrayEquals(image, sent.toByteArray());
    }

    private static byte[] image(int size, int seed) {
        byte[] image = new byte[size];
        new Random(seed).nextBytes(image);
        return image;
    }
}
