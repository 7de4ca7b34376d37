/*
 * Lets the user connect the drench gun over wifi and the scale and EID reader over Bluetooth, and
 * shows each link's state in a tappable label. The three clients come from the MachineManager
 * singleton, so their connections last beyond this screen. The activity attaches listeners in
 * initView and on every resume, removes them on pause, and redraws the labels from the clients'
 * states. Tapping a label starts a connect: for the gun only when the phone is on the gun's wifi,
 * and for the Bluetooth devices through a device-picker screen whose result comes back in
 * onActivityResult and is routed by request code.
 */
package com.evritra.dgscale.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dradevex.base.BaseActivity;
import com.evritra.dgscale.BluetoothClient;
import com.evritra.dgscale.Constants;
import com.evritra.dgscale.GunClient;
import com.evritra.dgscale.Model.MachineManager;
import com.evritra.dgscale.R;
import com.evritra.dgscale.WeightClient;
import com.evritra.dgscale.data.DataHolder;
import com.evritra.dgscale.helper.NetworkHelper;

/**
 * Screen for connecting the drench gun over wifi and the scale and EID reader over Bluetooth. Each
 * status label follows its client's getState(): STATE_NONE shows "Connect", STATE_CONNECTING shows
 * "Connecting", and any other value counts as connected.
 */
public class DeviceConnectActivity extends BaseActivity {
    String TAG = DeviceConnectActivity.class.getSimpleName();

    /**
     * The two request codes tell onActivityResult whether a picked device goes to the scale client
     * (0) or the EID client (1).
     */
    int REQUEST_CODE_BLUETOOTH_FOR_SCALE = 0;
    int REQUEST_CODE_BLUETOOTH_FOR_EID = 1;
    GunClient gunClient;
    WeightClient weightClient;
    BluetoothClient eidClient;

    /**
     * When true, the next failed gun connect shows the retry dialog once and then clears the flag;
     * the silent connect at startup leaves it false.
     */
    private boolean showGunConnectError = false;
    private boolean bluetoothOnly;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_device_connect;
    }

    /**
     * Only the presence of the extra matters, since initView checks it with hasExtra; the caller
     * gets RESULT_OK back when the user closes the screen.
     */
    public static void openBluetoothOnly(Activity activity) {
        Intent intent = new Intent(activity, DeviceConnectActivity.class);
        intent.putExtra("bluetoothOnly", true);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The scale row is hidden when no brand is chosen, and it is checked again on every
        // resume, so a brand chosen on another screen shows on return.
        if (DataHolder.getInstance().getBrand() != Constants.BRAND_INDEX_NONE) {
            findViewById(R.id.layout_scale).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_scale).setVisibility(View.GONE);
        }
        // Listeners are attached again here because onPause cleared them, and then every label is
        // redrawn from the current client states.
        setupConnectionListener();
        updateGunStatus();
        updateScaleStatus();
        updateEidStatus();
    }

    /**
     * The clients outlive this screen, so it stops taking their callbacks while away; onResume
     * listens again and shows the states reached meanwhile.
     */
    @Override
    protected void onPause() {
        super.onPause();
        gunClient.setConnectionListener(null);
        weightClient.setListener(null);
        eidClient.setListener(null);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // In Bluetooth-only mode the gun row is hidden, and no automatic gun connect is started at
        // the end of this method.
        bluetoothOnly = getIntent().hasExtra("bluetoothOnly");
        if (bluetoothOnly) {
            findViewById(R.id.layout_drench).setVisibility(View.GONE);
        }

        // These client fields must be set before any listener or update method runs, because those
        // read the clients without a null check.
        gunClient = MachineManager.getsInstance().getGunClient();
        weightClient = MachineManager.getsInstance().getWeightClient();
        eidClient = MachineManager.getsInstance().getEidClient();

        if (DataHolder.getInstance().getBrand() != Constants.BRAND_INDEX_NONE) {
            findViewById(R.id.layout_scale).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_scale).setVisibility(View.GONE);
        }

        View.OnClickListener onClickGun = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGunConnectError = true;
                tryConnectGun(true);
            }
        };

        tvDrenchStatus.setOnClickListener(onClickGun);
        findViewById(R.id.ic_gun).setOnClickListener(onClickGun);

        View.OnClickListener onClickScale = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while the scale is connecting or connected; only STATE_NONE opens
                // the device picker.
                if (weightClient.getState() == WeightClient.STATE_NONE) {
                    pickBluetoothDevice(REQUEST_CODE_BLUETOOTH_FOR_SCALE);
                }
            }
        };
        tvScaleStatus.setOnClickListener(onClickScale);
        findViewById(R.id.ic_scale).setOnClickListener(onClickScale);

        View.OnClickListener onClickEid = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eidClient.getState() == BluetoothClient.STATE_NONE) {
                    pickBluetoothDevice(REQUEST_CODE_BLUETOOTH_FOR_EID);
                }
            }
        };
        tvEidStatus.setOnClickListener(onClickEid);
        findViewById(R.id.ic_eid).setOnClickListener(onClickEid);

        setupConnectionListener();

        if (!bluetoothOnly) {
            // The startup attempt is silent: if the phone is not on the gun's wifi nothing is
            // shown, and a failure updates the label without a dialog.
            tryConnectGun(false);
        }
    }

    /**
     * shouldAskRetry decides whether missing gun wifi shows the retry dialog now, and it also
     * becomes the flag that makes a later connect failure show it.
     */
    void tryConnectGun(boolean shouldAskRetry) {
        this.showGunConnectError = shouldAskRetry;
        // Does nothing unless the gun is in STATE_NONE, so repeated taps while connecting don't start
        // a second connect.
        if (gunClient.getState() == GunClient.STATE_NONE) {
            if (NetworkHelper.isConnectingToGunWifi()) {
                tvDrenchStatus.setText("Connecting...");
                gunClient.connectToGun();
            } else {
                if (shouldAskRetry) {
                    askRetryConnectGun();
                }
            }
        }
    }

    void updateGunStatus() {
        // Guards against a label that unbind has cleared.
        if (tvDrenchStatus == null) return;
        int gunState = gunClient.getState();
        if (gunState == GunClient.STATE_NONE) {
            tvDrenchStatus.setText("Connect");
        } else if (gunState == GunClient.STATE_CONNECTING) {
            tvDrenchStatus.setText("Connecting");
        } else {
            tvDrenchStatus.setText("Connected");
        }
    }

    void updateScaleStatus() {
        if (tvScaleStatus == null) return;
        int state = weightClient.getState();
        if (state == WeightClient.STATE_NONE) {
            tvScaleStatus.setText("Connect");
        } else if (state == WeightClient.STATE_CONNECTING) {
            tvScaleStatus.setText("Connecting");
        } else {
            // When connected, the label shows the scale's device name instead of a fixed word.
            tvScaleStatus.setText(weightClient.getDeviceName());
        }
    }

    void updateEidStatus() {
        if (tvEidStatus == null) return;
        int state = eidClient.getState();
        if (state == BluetoothClient.STATE_NONE) {
            tvEidStatus.setText("Connect");
        } else if (state == BluetoothClient.STATE_CONNECTING) {
            tvEidStatus.setText("Connecting");
        } else {
            tvEidStatus.setText(eidClient.getDeviceName());
        }
    }

    void setupConnectionListener() {
        gunClient.setConnectionListener(new GunClient.ConnectionListener() {
            @Override
            public void onConnected() {
                MachineManager.getsInstance().updateConnectedSsid();
                updateGunStatus();
            }

            @Override
            public void onConnectFailed() {
                updateGunStatus();
                // The flag is cleared before the dialog so that one failure gives one dialog;
                // pressing Try Again sets it again through tryConnectGun(true).
                if (showGunConnectError) {
                    showGunConnectError = false;
                    askRetryConnectGun();
                }
            }

            @Override
            public void onConnectionClose() {
                updateGunStatus();
            }
        });

        weightClient.setListener(new WeightClient.Listener() {
            @Override
            public void onConnected() {
                updateScaleStatus();
            }

            @Override
            public void onConnectFail() {
                updateScaleStatus();
                // Unlike the gun, a scale or EID failure always shows an alert, since on this
                // screen these connects start only from a device the user picked.
                showAlertDialog("Could not connect to the weight scale!");
            }

            @Override
            public void onConnectClose() {
                updateScaleStatus();
            }

            @Override
            public void onWeightReceived(String weight, boolean stable) {

            }
        });

        eidClient.setListener(new BluetoothClient.Listener() {
            @Override
            public void onConnected() {
                updateEidStatus();
            }

            @Override
            public void onConnectFail() {
                updateEidStatus();
                showAlertDialog("Could not connect to the eid reader!");
            }

            @Override
            public void onConnectClose() {
                updateEidStatus();
            }

            @Override
            public void onTextReceived(String text) {

            }
        });
    }

    /**
     * Try Again retries with shouldAskRetry true, so each further failure brings the dialog back
     * until the user cancels; Cancel closes it with no other action.
     */
    void askRetryConnectGun() {
        DialogInterface.OnClickListener onTryAgain = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tryConnectGun(true);
            }
        };

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(DeviceConnectActivity.this);
        alertDialog.setTitle("Connection Error");
        alertDialog.setMessage("Failed to connect to device, your phone is probably not connected to the drench gun's wifi. Please switch to gun's wifi network in your phone settings and try again.");
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.setPositiveButton("Try Again", onTryAgain);

        alertDialog.create().show();
    }

    void pickBluetoothDevice(int requestCode) {
        // getDefaultAdapter returns null when the hardware has no Bluetooth; a disabled adapter
        // only gets a message, not a request to enable it.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            showMessage("This device doesn't support Bluetooth");
        } else if (!mBluetoothAdapter.isEnabled()) {
            showMessage("Please turn on bluetooth to connect to device.");
        } else {
            Intent serverIntent = new Intent(this, BluetoothDeviceListActivity.class);
            // The picker's choice comes back in onActivityResult with this request code.
            startActivityForResult(serverIntent, requestCode);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are cancelled or carry another request code go straight to super.
        if (resultCode == Activity.RESULT_OK && (requestCode
                == REQUEST_CODE_BLUETOOTH_FOR_SCALE || requestCode == REQUEST_CODE_BLUETOOTH_FOR_EID)) {
            String address = data.getStringExtra
                    (BluetoothDeviceListActivity.EXTRA_DEVICE_ADDRESS);
            String name = data.getStringExtra(BluetoothDeviceListActivity.EXTRA_DEVICE_NAME);
            // The name is cut at its first newline, so "A\nB" becomes "A"; a null or empty name is
            // passed to connect unchanged.
            if (!TextUtils.isEmpty(name)) {
                name = TextUtils.split(name, "\n")[0];
            }
            if (requestCode == REQUEST_CODE_BLUETOOTH_FOR_SCALE) {
                MachineManager.getsInstance().getWeightClient()
                        .connect(name, address);
                // The label is redrawn at once from whatever state connect() has left the client
                // in, without waiting for a listener callback.
                updateScaleStatus();
            } else {
                MachineManager.getsInstance().getEidClient()
                        .connect(name, address);
                updateEidStatus();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    TextView tvDrenchStatus;

    TextView tvScaleStatus;

    TextView tvEidStatus;

    /**
     * Settings opens on top of this screen, and onResume refreshes the scale row and the labels
     * when the user comes back.
     */
    public void onClickSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
    }

    public void onClickClose() {
        // RESULT_OK tells a caller that used startActivityForResult, such as openBluetoothOnly,
        // that the user closed the screen.
        setResult(Activity.RESULT_OK);
        this.finish();
    }
}
