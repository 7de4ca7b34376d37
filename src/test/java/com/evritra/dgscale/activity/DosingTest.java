package com.evritra.dgscale.activity;

import static com.evritra.dgscale.activity.SessionFormTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.evritra.dgscale.AppTestBase;
import com.evritra.dgscale.GunClient;
import com.evritra.dgscale.Model.Dose;
import com.evritra.dgscale.Model.MachineManager;
import com.evritra.dgscale.Model.Session;
import com.evritra.dgscale.R;
import com.evritra.dgscale.WeightClient;
import com.evritra.dgscale.data.DataHolder;
import com.evritra.dgscale.database.AppDatabase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import standin.DrenchGun;

/** The dosing screen with the gun stand-in on TCP and the scale and EID reader on Bluetooth shadows. */
public class DosingTest extends AppTestBase {
    static final String ADDRESS = "00:11:22:33:44:55";
    DrenchGun gun;

    @After
    public void stopGun() throws IOException {
        if (gun != null) gun.close();
    }

    @Test
    public void scannedTagAndTypedWeightGiveCalculatedDoseStoredAfterGunAppliesIt() throws Exception {
        DataHolder.getInstance().setBrand(0);
        Session session = startSession(false, 5, 10); // 5 ml per 10 kg
        GunClient gunClient = connectGun(100);
        ShadowBluetoothSocket reader = connectBluetooth(MachineManager.getsInstance().getEidClient()::connect,
                MachineManager.getsInstance().getEidClient()::isConnected);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        EditText tag = activity.findViewById(R.id.input_tag);
        assertFalse(tag.isEnabled());
        feed(reader, " 982000123456789\r\n");
        waitFor(() -> tag.getText().length() > 0);
        assertEquals("982000123456789", tag.getText().toString());

        type(activity, "123.4");
        waitFor(() -> text(activity, R.id.tv_dose_count).equals("1"));
        assertEquals(Collections.singletonList("S02000617"), gun.commands);
        assertEquals("61.7 ml", text(activity, R.id.tv_dose));
        assertEquals("61.7", text(activity, R.id.tv_used_total));
        List<Dose> doses = AppDatabase.getAppDatabase().doseDao().findAllDoseBySessionId(session.id);
        assertEquals(1, doses.size());
        assertEquals("982000123456789", doses.get(0).tagNumber);
        assertEquals(123.4, doses.get(0).weight, 1e-9);
        assertEquals(61.7, doses.get(0).dose, 1e-9);
        assertNotNull(AppDatabase.getAppDatabase().sessionDao().getAll().get(0).getLastDoseTime());
        assertEquals("", text(activity, R.id.tv_weight));
        assertEquals("", text(activity, R.id.input_tag));
        assertTrue(gunClient.connected());
    }

    @Test
    public void fixedDoseAboveGunMaximumIsRefusedAndLostGunAsksToReconnect() throws Exception {
        DataHolder.getInstance().setBrand(0);
        Session session = startSession(true, 25, 0);
        GunClient gunClient = connectGun(20);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView error = activity.findViewById(R.id.tv_dose_error);

        type(activity, "80");
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(Collections.singletonList("S02000250"), gun.commands);
        assertEquals(activity.getString(R.string.error_drench_out_of_bound), error.getText().toString());
        assertEquals("", text(activity, R.id.tv_dose));
        assertEquals("0", text(activity, R.id.tv_dose_count));
        assertTrue(AppDatabase.getAppDatabase().doseDao().findAllDoseBySessionId(session.id).isEmpty());

        gun.close();
        waitFor(() -> !gunClient.connected() && ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog reconnect = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(reconnect.isShowing());
        assertEquals("Connection Closed", shadowOf(reconnect).getTitle().toString());
        assertEquals(activity.getString(R.string.error_drench_no_connect), error.getText().toString());
    }

    @Test
    public void noiseWithAStrayCloseBracketBeforeTheGunsRepliesIsDropped() throws Exception {
        DataHolder.getInstance().setBrand(0);
        Session session = startSession(true, 25, 0);
        connectGun(100);
        gun.noise = "R0>";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        type(activity, "80");
        waitFor(() -> text(activity, R.id.tv_dose_count).equals("1"));
        assertEquals(1, AppDatabase.getAppDatabase().doseDao().findAllDoseBySessionId(session.id).size());
    }

    @Test
    public void eachScaleBrandsFramesReachTheScreenAsFinalOrNot() throws Exception {
        DataHolder.getInstance().setBrand(1);
        startSession(true, 10, 0);
        WeightClient scale = MachineManager.getsInstance().getWeightClient();
        ShadowBluetoothSocket socket = connectBluetooth(scale::connect, scale::isConnected);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int notFinal = activity.getColor(R.color.red), isFinal = activity.getColor(R.color.black_light);

        // Evritra: five-character [...] frames are not final, <WoL...> frames are, other <...> are dropped.
        expectWeight(activity, socket, "[00125]", "125", notFinal);
        expectWeight(activity, socket, "<C1><WoL0130.5>", "130.5", isFinal);
        DataHolder.getInstance().setBrand(2); // Tru-Test: a "U" prefix marks a weight not final
        expectWeight(activity, socket, "[U0045.5]", "45.5", notFinal);
        expectWeight(activity, socket, "[0046.0]", "46.0", isFinal);
        DataHolder.getInstance().setBrand(3); // Gallagher: CSV (third field) and hex lines, all final
        expectWeight(activity, socket, "1,2,0050.5,4,5,6,7\r\n", "50.5", isFinal);
        expectWeight(activity, socket, "\r\n35 31 2E 35 0D 0A\r\n", "51.5", isFinal);
        DataHolder.getInstance().setBrand(4); // Pharmweigh: ]-ended frames; a zero weight is never final
        expectWeight(activity, socket, "0.0]", "0.0", notFinal);
        expectWeight(activity, socket, "U0060.5]", "60.5", notFinal);
        expectWeight(activity, socket, "0061.0]", "61.0", isFinal);
        expectWeight(activity, socket, "0.05]", "0.05", isFinal);
        DataHolder.getInstance().setBrand(5); // Avery: CR-ended binary frames in one read; unknown modes dropped
        expectWeight(activity, socket, "\u00FF\u00F7\u00FF 12.5\r\u00FF\u00FD\u00FB 30.0\r\u0001\u0002\u0003 99.9\r",
                "30.0", isFinal);
    }

    @Test
    public void refreshWritesTheScaleBrandsReweighCommand() throws Exception {
        DataHolder.getInstance().setBrand(3);
        startSession(true, 10, 0);
        WeightClient scale = MachineManager.getsInstance().getWeightClient();
        ShadowBluetoothSocket socket = connectBluetooth(scale::connect, scale::isConnected);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.findViewById(R.id.layout_refresh).performClick();
        InputStream written = socket.getOutputStreamSink();
        byte[] bytes = new byte[written.available()];
        written.read(bytes);
        assertArrayEquals(new byte[]{'?', 0}, bytes);
    }

    @Test
    public void pauseLeavesTheSessionPendingAndFinishMarksItFinished() throws Exception {
        DataHolder.getInstance().setBrand(0);
        Session session = startSession(true, 10, 0);
        MainActivity paused = Robolectric.buildActivity(MainActivity.class).setup().get();
        paused.findViewById(R.id.btn_pause).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(paused.getString(R.string.dialog_pause_title), ((TextView) ask.findViewById(R.id.tv_title)).getText().toString());
        ask.findViewById(R.id.btn_cancel).performClick();
        assertTrue(paused.isFinishing());
        assertEquals(session.id, AppDatabase.getAppDatabase().sessionDao().findPendingSessions().get(0).id);
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity finished = Robolectric.buildActivity(MainActivity.class).setup().get();
        finished.findViewById(R.id.btn_finish).performClick();
        assertTrue(finished.isFinishing());
        assertTrue(AppDatabase.getAppDatabase().sessionDao().findPendingSessions().isEmpty());
        assertEquals(session.id, AppDatabase.getAppDatabase().sessionDao().findFinishedSessions().get(0).id);
    }

    /** Stores a session and makes it current, as SessionActivity.onClickStart does. */
    static Session startSession(boolean fixed, double amount, double perWeight) {
        Session session = new Session();
        session.setName("Mob 1");
        session.setCreatedDate(new Date());
        session.setFixedDose(fixed);
        if (fixed) {
            session.setFixedDoseAmount(amount);
        } else {
            session.setCalculatedDoseAmount(amount);
            session.setCalculatedDoseWeightt(perWeight);
        }
        session.id = AppDatabase.getAppDatabase().sessionDao().insert(session);
        DataHolder.getInstance().setCurrentSession(session);
        return session;
    }

    GunClient connectGun(double maxDoseMl) throws IOException {
        gun = new DrenchGun(2000, maxDoseMl, 0);
        GunClient gunClient = MachineManager.getsInstance().getGunClient();
        gunClient.connectToGun();
        waitFor(gunClient::connected);
        return gunClient;
    }

    /** Connects a client to a Bluetooth device by address and returns the shadow of its socket. */
    static ShadowBluetoothSocket connectBluetooth(BiConsumer<String, String> connect, BooleanSupplier connected) throws IOException {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        connect.accept("Device", ADDRESS);
        waitFor(connected);
        // Robolectric gives every device the same RFCOMM socket.
        return shadowOf(adapter.getRemoteDevice(ADDRESS).createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
    }

    static void feed(ShadowBluetoothSocket socket, String bytes) throws IOException {
        socket.getInputStreamFeeder().write(bytes.getBytes(StandardCharsets.ISO_8859_1));
        socket.getInputStreamFeeder().flush();
    }

    static void expectWeight(MainActivity activity, ShadowBluetoothSocket socket, String bytes, String weight, int color)
            throws IOException {
        feed(socket, bytes);
        waitFor(() -> text(activity, R.id.tv_weight).equals(weight));
        assertEquals(weight, color, ((TextView) activity.findViewById(R.id.tv_weight)).getCurrentTextColor());
    }

    static void type(MainActivity activity, String weight) {
        EditText field = activity.findViewById(R.id.tv_weight);
        field.setText(weight);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }
}
