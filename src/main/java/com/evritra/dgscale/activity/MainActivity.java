/*
 * Runs one dosing session. A weight comes from the scale client or from keyboard entry, and a dose
 * is derived from the session as a fixed amount or calculated from the weight. That dose is
 * encoded and sent to the gun client, and it is saved to the database once the gun reports it
 * applied. The fields curWeight, curDose, doseToSend and lastDose carry one reading through
 * handleIncomingWeight, startSendDose and onDoseAppliedByDrench, and reset clears them for the
 * next. Listeners on the gun, scale and tag-reader clients are set again on every resume. A lost
 * gun connection leads to a reconnect dialog, guarded by the reconnecting flag.
 */
package com.evritra.dgscale.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dradevex.base.util.KeyBoardUtil;
import com.evritra.dgscale.BluetoothClient;
import com.evritra.dgscale.Constants;
import com.evritra.dgscale.GunClient;
import com.evritra.dgscale.Model.Dose;
import com.evritra.dgscale.Model.MachineManager;
import com.evritra.dgscale.Model.Session;
import com.evritra.dgscale.R;
import com.evritra.dgscale.WeightClient;
import com.evritra.dgscale.data.DataHolder;
import com.evritra.dgscale.database.AppDatabase;
import com.evritra.dgscale.helper.DialogHelper;
import com.evritra.dgscale.helper.NetworkHelper;
import com.evritra.dgscale.helper.SoundHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainActivity extends MyActivity {
    String TAG = "MainActivity";

    /**
     * These three are assigned by MainActivity$$ViewBinder.bind and set to null by its unbind,
     * which is why the gun callbacks check tvDoseError for null.
     */
    TextView tvDoseError;
    TextView tvWeightWaiting;
    TextView inputTag;

    Session session;
    List<Dose> doseList;
    /**
     * Unlike the three views above, these two are looked up by hand in initView.
     */
    TextView tvDose;
    EditText tvWeight;
    GunClient gunClient;
    WeightClient weightClient;
    BluetoothClient eidClient;

    /**
     * The last parsed weight. Zero means there is no usable reading: reset sets it to 0 and
     * startSendDose refuses to send at 0. It is saved in and restored from the instance state.
     */
    double curWeight;
    /**
     * Together with a text comparison, this lets a scale that repeats the same final reading be
     * ignored rather than dosing twice.
     */
    boolean isLastWeightFinal;
    double curDose;
    /**
     * The gun command string built by handleIncomingWeight and sent by startSendDose.
     */
    String doseToSend = "";

    /**
     * Set true when the gun acknowledges a dose command, and cleared after the dose is applied or
     * on reset.
     */
    boolean waitingDoseApplied;
    /**
     * Built when a dose is sent and inserted into the database only when the gun reports it
     * applied. It survives recreation through the instance state.
     */
    Dose lastDose;
    boolean isGunWifiConnectOnce = false;

    /**
     * Makes the connect-device prompt appear at most once. It is persisted so that rotating the
     * screen does not ask again.
     */
    boolean noConnectionAsked;
    /**
     * True while a reconnect dialog or a user-requested retry is pending. It stops dialogs from
     * stacking, and it limits the failure alert in onConnectFailed to retries the user asked for.
     */
    boolean reconnecting;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    @Override
    protected void onResume() {
        // The three setup calls run on every resume, so the shared clients from MachineManager get
        // this activity's listeners again after another screen has been in front.
        super.onResume();
        setupGun();
        setupWeightScale();
        setupEidReader();

        // With no scale brand, the weight field is typed in by hand and the refresh control is
        // hidden. Otherwise the field is read-only and fed by the scale, and the waiting label is
        // hidden only if a weight is already held.
        if (DataHolder.getInstance().getBrand() == Constants.BRAND_INDEX_NONE) {
            tvWeight.setEnabled(true);
            tvWeight.setBackgroundResource(R.drawable.edittext_weight_bg);
            tvWeightWaiting.setVisibility(View.GONE);

            findViewById(R.id.layout_refresh).setVisibility(View.GONE);
        } else {
            tvWeight.setEnabled(false);
            tvWeight.setBackground(null);
            findViewById(R.id.layout_refresh).setVisibility(View.VISIBLE);

            if (curWeight > 0) {
                tvWeightWaiting.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Weight requests stop while the activity is in the background. setupWeightScale restarts
        // the ping thread on resume if the scale is still connected.
        weightClient.stopRequestWeight();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These are the same three values that initView restores.
        outState.putDouble("curWeight", curWeight);
        outState.putBoolean("noConnectionAsked", noConnectionAsked);
        outState.putSerializable("lastDose", lastDose);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //keep screen on.

        // State is restored before checkConnection runs below, so a prompt that was already
        // answered is not shown again after recreation.
        if (savedInstanceState != null) {
            noConnectionAsked = savedInstanceState.getBoolean("noConnectionAsked");
            curWeight = savedInstanceState.getDouble("curWeight");
            lastDose = (Dose) savedInstanceState.getSerializable("lastDose");
        }

        tvDose = (TextView) findViewById(R.id.tv_dose);
        tvWeight = (EditText) findViewById(R.id.tv_weight);

        session = DataHolder.getInstance().getCurrentSession();
        // Loads the doses already recorded for this session, so the count and total continue when
        // a session is resumed. A null result becomes an empty list, so add and size always work.
        doseList = AppDatabase.getAppDatabase().doseDao().findAllDoseBySessionId(session.id);
        if (doseList == null) doseList = new ArrayList<>();
        setTitle("Session: " + session.getName());
        updateDoseCount();

        setRightButton(R.drawable.ic_info, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionInfoActivity.open(MainActivity.this, session);
            }
        });

        gunClient = MachineManager.getsInstance().getGunClient();
        weightClient = MachineManager.getsInstance().getWeightClient();
        eidClient = MachineManager.getsInstance().getEidClient();


        checkConnection();

        // input for weight.
        tvWeight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Typed weights are passed as final and as coming from the keyboard. This always
                // recomputes and sends, even when the same value as before is typed again.
                // Returning true consumes the editor action.
                if (!TextUtils.isEmpty(v.getText().toString()))
                    handleIncomingWeight(v.getText().toString(), true, true);
                KeyBoardUtil.hideKeyBoard(tvDose);
                return true;
            }
        });

        // hide keyboard when clicking on others.
        findViewById(R.id.container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyBoardUtil.hideKeyBoard(tvDose);
                // Returning false lets the touch continue to the container's other handling after
                // the keyboard is hidden.
                return false;
            }
        });
    }

    void checkConnection() {
        if (noConnectionAsked) return;

        // && binds tighter than ||, so this reads: gun disconnected, OR scale disconnected with a
        // scale brand set. For example, with the gun connected, the scale disconnected and the
        // brand set to none, no prompt appears.
        if (!gunClient.connected() || !weightClient.isConnected() && DataHolder.getInstance().getBrand() != Constants.BRAND_INDEX_NONE) {
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickConnect();
                }
            };

            DialogHelper.createYesNoDialog(this, "Connect Device", getString(R.string.dialog_connect_device), "Skip", "Connect", null, clickListener).show();
            // The prompt counts as asked whichever button is chosen.
            noConnectionAsked = true;
        }
    }

    void setupWeightScale() {
        // The ping thread is started only when the scale is already connected. A connection made
        // later does not start it from here.
        if (weightClient.isConnected()) {
            weightClient.startPingThread();
        }

        weightClient.setListener(new WeightClient.Listener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onConnectFail() {
            }

            @Override
            public void onConnectClose() {
            }

            @Override
            public void onWeightReceived(String weightString, boolean isFinal) {
                // Scale readings are not keyboard input, so a repeated identical final reading is
                // dropped in handleIncomingWeight.
                handleIncomingWeight(weightString, isFinal, false);
            }
        });
    }

    void setupEidReader() {
        // The tag field accepts typing only while no reader is connected. While one is connected,
        // scanned text fills the field instead.
        if (eidClient.isConnected()) {
            findViewById(R.id.input_tag).setEnabled(false);
            ((EditText) findViewById(R.id.input_tag)).setHint("Scan tag");
        } else {
            findViewById(R.id.input_tag).setEnabled(true);
            ((EditText) findViewById(R.id.input_tag)).setHint("Input tag");
        }

        eidClient.setListener(new BluetoothClient.Listener() {
            @Override
            public void onConnected() {
                findViewById(R.id.input_tag).setEnabled(false);
                ((EditText) findViewById(R.id.input_tag)).setHint("Scan tag");
            }

            @Override
            public void onConnectFail() {
                findViewById(R.id.input_tag).setEnabled(true);
                ((EditText) findViewById(R.id.input_tag)).setHint("Inupt tag");
            }

            @Override
            public void onConnectClose() {
                if (findViewById(R.id.input_tag) == null) return;

                findViewById(R.id.input_tag).setEnabled(true);
                ((EditText) findViewById(R.id.input_tag)).setHint("Inupt tag");
            }

            @Override
            public void onTextReceived(String text) {
                ((EditText) findViewById(R.id.input_tag)).setText(text.trim());
                SoundHelper.playSoundComplete(MainActivity.this);
            }
        });

    }

    void setupGun() {
        // Only the no-connection message is cleared here. Other errors, such as out-of-bound, stay
        // visible.
        if (gunClient.connected() && tvDoseError.getText().toString().equals(getString(R.string.error_drench_no_connect))) {
            tvDoseError.setVisibility(View.GONE);
        }

        listenToGunConnection();

        gunClient.setCommandListener(new GunClient.CommandListener() {
            @Override
            public void onDoseReceived() {
                // The gun has acknowledged the dose command, but the dose has not been applied
                // yet.
                onDoseSent();
            }

            @Override
            public void onOutOfDose() {
                if (tvDoseError == null) return;

                // An out-of-dose report discards the current reading and tag, so the animal has to
                // be weighed again.
                reset();
                tvDose.setText("");
                tvDoseError.setText(R.string.error_drench_out_of_bound);
                tvDoseError.setVisibility(View.VISIBLE);

                SoundHelper.playSoundError(MainActivity.this);
            }

            @Override
            public void onDoseApplied() {
                onDoseAppliedByDrench();
            }
        });
    }

    void listenToGunConnection() {
        gunClient.setConnectionListener(new GunClient.ConnectionListener() {
            @Override
            public void onConnected() {
                hideLoading();
                // Clearing reconnecting lets a later connection close show the reconnect dialog
                // again.
                isGunWifiConnectOnce = true;
                reconnecting = false;

                Toast.makeText(MainActivity.this, "Connected to the drench gun.", Toast.LENGTH_SHORT).show();

                if (tvDoseError != null) {
                    tvDoseError.setText("");
                    tvDoseError.setVisibility(View.GONE);
                }
            }

            @Override
            public void onConnectFailed() {
                hideLoading();

                // reconnecting is still true only after the user pressed Try Again, so failures
                // that happen on their own do not raise an alert.
                if (reconnecting) {
                    showAlertDialog("Could not connect to the drench gun.");
                    reconnecting = false;
                }
            }

            @Override
            public void onConnectionClose() {
                hideLoading();
                // The dialog only opens if no reconnect is already pending.
                askToReconnectToGun();

                if (tvDoseError != null) {
                    tvDose.setText("");
                    tvDoseError.setText(R.string.error_drench_no_connect);
                    tvDoseError.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * A string that cannot be parsed returns early. Because parseDouble throws before the
     * assignment, curWeight and the display stay as they were. A weight of 0.0 is always treated
     * as not final.
     */
    void handleIncomingWeight(String weightString, boolean isFinal, boolean fromKeyboard) {
        try {
            curWeight = Double.parseDouble(weightString);
            if (curWeight == 0.0) {
                isFinal = false;
            }
        } catch (Exception e) {
            return;
        }

        // This compares against the text shown before it is overwritten below, to detect a
        // repeated reading.
        boolean sameWeightAsLast = tvWeight.getText().toString().equals(weightString);

        tvWeightWaiting.setVisibility(View.GONE);
        tvWeight.setText(weightString);

        // Final readings are shown in black and may trigger a dose. Readings that are not final
        // are shown in red and only update the display.
        if (isFinal) {
            tvWeight.setTextColor(getResources().getColor(R.color.black_light));

            // A scale that repeats the final value it already sent is ignored, so the dose is not
            // sent twice. Keyboard entries skip this check.
            if (!fromKeyboard && sameWeightAsLast && isLastWeightFinal) {
                return;
            }

            if (session.isFixedDose()) {
                curDose = session.getFixedDoseAmount();
            } else {
                curDose = session.calculateDose(curWeight);
            }

            // The dose is encoded in tenths of a millilitre, rounded half up and zero-padded to
            // six digits. For example, 12.34 gives 123.4 + 0.5 = 123.9, which becomes 123 and then
            // "<S02000123>".
            doseToSend = String.format(Locale.ENGLISH, "<S02%06d>", (int) (curDose * 10 + 0.5));
            // Without a gun connection the command is built but not sent, and the no-connection
            // error is shown instead.
            if (gunClient.connected()) {
                tvDoseError.setVisibility(View.GONE);

                String displayText = String.format(Locale.ENGLISH, "%.1f", curDose) + " ml";
                tvDose.setText(displayText);
                startSendDose();
            } else {
                tvDose.setText("");
                tvDoseError.setText(R.string.error_drench_no_connect);
                tvDoseError.setVisibility(View.VISIBLE);
            }
        } else {
            tvWeight.setTextColor(getResources().getColor(R.color.red));
        }

        // When the repeat check above returns early, this line is skipped, but the flag is already
        // true in that case.
        isLastWeightFinal = isFinal;
    }

    /**
     * Nothing is sent when the weight is 0. lastDose is built after sending, from the current tag
     * text, weight, dose and session id, and waits for the gun's applied report.
     */
    void startSendDose() {
        if (curWeight == 0) return;

        gunClient.sendDose(doseToSend);

        lastDose = new Dose();
        lastDose.tagNumber = ((TextView) findViewById(R.id.input_tag)).getText().toString().trim();
        lastDose.weight = curWeight;
        lastDose.dose = curDose;
        lastDose.sessionId = session.id;
    }

    void onDoseSent() {
        waitingDoseApplied = true;
    }

    void onDoseAppliedByDrench() {
        Log.d(TAG, "Dose applied by gun");

        // The dose is saved to the list and the database before the session is updated with
        // lastDose.date. This means lastDose must have been set by an earlier startSendDose.
        doseList.add(lastDose);
        AppDatabase.getAppDatabase().doseDao().insert(lastDose);

        // Update last dose time.
        session.setLastDoseTime(lastDose.date);
        // Puts the updated session back into DataHolder so that other screens read the new last
        // dose time.
        DataHolder.getInstance().setCurrentSession(session);

        // Update session.
        AppDatabase.getAppDatabase().sessionDao().update(session);

        // The counters are refreshed before reset clears the reading, ready for the next animal.
        updateDoseCount();
        reset();

        SoundHelper.playSoundComplete(this);
        waitingDoseApplied = false;
    }

    /**
     * Clears the reading, dose and tag. The waiting label comes back only when a scale brand is
     * set, because manual entry has nothing to wait for.
     */
    void reset() {
        curWeight = 0;
        curDose = 0;
        tvWeight.setText("");
        inputTag.setText("");
        waitingDoseApplied = false;

        if (DataHolder.getInstance().getBrand() != Constants.BRAND_INDEX_NONE) {
            tvWeightWaiting.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The count and total are recomputed from the whole list each time. For example, doses of 2.5
     * and 3.0 show a count of 2 and a total of "5.5".
     */
    void updateDoseCount() {
        ((TextView) findViewById(R.id.tv_dose_count)).setText(doseList.size() + "");

        TextView tvUsedTotal = (TextView) findViewById(R.id.tv_used_total);
        double used = 0;
        for (Dose dose : doseList) {
            used += dose.dose;
        }
        tvUsedTotal.setText(String.format(Locale.ENGLISH, "%.1f", used));
    }

    void askToReconnectToGun() {
        // Without this guard, each connection close would stack another dialog.
        if (reconnecting) return;

        reconnecting = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Connection Closed");
        builder.setMessage("The drench gun is disconnected, your phone's wifi might be switched to other network. " +
                "Please switch to gun's wifi network in your phone settings and try again.");
        // The dialog cannot be dismissed, so the user has to choose. Skip clears the flag; Try
        // Again leaves it true, so a failed attempt shows an alert.
        builder.setCancelable(false);

        builder.setNegativeButton("Skip", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reconnecting = false;
            }
        });

        builder.setPositiveButton("Try Again", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                connectToGunConnection();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * A connection is attempted only when the phone is on the gun's wifi. Otherwise the flag is
     * cleared so that askToReconnectToGun is not blocked, and the dialog opens again.
     */
    void connectToGunConnection() {
        if (NetworkHelper.isConnectingToGunWifi()) {
            GunClient gunClient = MachineManager.getsInstance().getGunClient();
            gunClient.connectToGun();
        } else {
            reconnecting = false;
            askToReconnectToGun();
        }
    }

    /**
     * Clears the current reading and asks the scale to weigh again. The new value arrives through
     * onWeightReceived.
     */
    public void onClickRefresh() {
        reset();
        weightClient.requestReweigh();
    }

    public void onClickConnect() {
        startActivity(new Intent(this, DeviceConnectActivity.class));
    }

    public void onClickFinish() {
        // The finished state is written to the database before the screen closes.
        session.setFinish();
        AppDatabase.getAppDatabase().sessionDao().update(session);
        finish();
    }

    public void onClickPause() {
        View.OnClickListener nextListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };

        // Pause closes the screen without changing or saving the session. Resume has no listener.
        DialogHelper.createYesNoDialog(this, getString(R.string.dialog_pause_title), getString(R.string.dialog_pause_message),
                "Pause", "Resume", nextListener, null).show();
    }
}
