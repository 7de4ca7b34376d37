/*
 * Drives a firmware upload to a device over a TCP socket from an Android fragment, with a
 * Go/Cancel button, a progress bar and confirmation dialogs. Pressing Go starts GunNetworkTask,
 * whose background loop writes the current command, reads one reply and lets decodeData advance
 * the SocketTaskStatus state machine: version query, start, initial packet, data packets, EOT and
 * last packet. Packet bytes come from DG_Ymodem through the startTransmitting methods, and file
 * bytes and the target version come from FileSettings. The UI thread and the background thread
 * share currentTaskStatus, command, errors and the static ALERTPRESSED flag: dialogs opened from
 * onProgressUpdate set the next command and state, and the loop sleeps until a dialog button sets
 * ALERTPRESSED. onPostExecute reports the outcome, and disconnect() cancels the task and shuts
 * down the socket.
 */
package com.evritra.dgscale.firmware;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.evritra.dgscale.Constants;
import com.evritra.dgscale.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds the upload state shared by the button handler, the dialogs and the background task;
 * mNetworkTask points at the task most recently started by connectGun.
 */
public class Fragment_DgUpgradeProtocol extends Fragment implements
        View.OnClickListener {

    private final int DIV = 4000;
    /**
     * Supplies the target firmware version shown in the upload dialog and the per-bank file bytes
     * sent in data packets.
     */
    FileSettings settings;
    /**
     * Hand-off flag between the two threads: doInBackground sleeps in one-second steps while it is
     * false and the last reply had no error, and every dialog button sets it true. Only close()
     * and the Cancel branch of onClick reset it, so after the first answer the loop no longer
     * pauses for later replies.
     */
    static volatile boolean ALERTPRESSED = false;

    /**
     * Volatile because dialog buttons on the UI thread write it while doInBackground reads and
     * advances it; its value when a reply arrives decides how decodeData and parseForVersionString
     * read that reply.
     */
    private volatile SocketTaskStatus currentTaskStatus = SocketTaskStatus.STATE_DISCONNECTED;
    /**
     * Task most recently started by connectGun; disconnect() acts on this reference, and onClick
     * sets it to null on Cancel.
     */
    GunNetworkTask mNetworkTask;
    /**
     * Replaced with a fresh instance by startTransmittingInitial at the start of each transfer;
     * its block counter blkNumber is static and is reset to 1 separately.
     */
    DG_Ymodem mYmodem;

    private Button goButton = null;
    private ProgressBar mProgressBar;
    /**
     * onProgressUpdate and onPostExecute write values from 10 to 100 on this scale.
     */
    private static final int MAX = 100;

    private LinearLayout linearLayout;
    private ImageView tickImage;

    /**
     * Set true just before the reconnect that follows a bank choice, so the next STATE_FWBANK
     * update shows the upload dialog instead of the bank dialog; cleared after that dialog and on
     * any exception in doInBackground.
     */
    private Boolean BANKNOCHOSEN = false;
    /**
     * Set by the old-style version reply; in STATE_LASTDATA it makes the loop stop after the last
     * packet's ACK instead of moving to a success state, and is then cleared.
     */
    private Boolean OLDFIRMWARE = false;
    /**
     * True while doInBackground is inside its connected loop; close() shuts down socket input and
     * output only when it is set.
     */
    private boolean isConnecting = false;
    /**
     * Error flag for the latest reply: true makes the do-while retry and skips the wait for
     * ALERTPRESSED; decodeData clears it at the start of every reply.
     */
    private boolean errors = false;
    /**
     * Kept so the bank dialog can later inflate its layout against this container.
     */
    ViewGroup contn;

    private ImageButton btn_connect_wifi;
    /**
     * Bank digit from the last well-formed version reply; onPostExecute picks its completion
     * message from it.
     */
    private int currentBank;

    /**
     * Handed unchanged to DG_Ymodem for the initial packet, whichever bank is targeted.
     */
    final byte[] fname = new byte[]{ (byte)0x45, (byte)0x47, (byte)0x5F, (byte)0x46, //EG_F
            (byte)0x69, (byte)0x72, (byte)0x6D, (byte)0x77, //"irmw"
            (byte)0x61, (byte)0x72, (byte)0x65, (byte)0x2E, //"are."
            (byte)0x62, (byte)0x69, (byte)0x6E, (byte)0x00 }; // bin\0 (null terminated string)
    /**
     * Bank selector for the transfer: 0 sends file B0, 1 sends B1, 2 sends B2, and -1 (the start
     * value, or an unknown current bank) selects no file. Set from the version reply or from the
     * bank dialog.
     */
    private int firmwareBankRequired = -1;

    public Fragment_DgUpgradeProtocol() {
        settings = new FileSettings();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("onCreate", "Entered");
        // Keeps this instance, its fields and its running task through activity recreation such as
        // rotation; onCreateView still rebuilds the views.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("onCreateView", "Entered");

        contn = container;
        LayoutInflater activityInflater = getActivity().getLayoutInflater();
        View rootView = activityInflater.inflate(
                R.layout.fragment_dgupgradeprotocol, container, false);

        goButton = (Button) rootView.findViewById(R.id.upgradeButton);
        goButton.setOnClickListener(this);

        mProgressBar = (ProgressBar) rootView
                .findViewById(R.id.progressBarHorizontal);
        mProgressBar.setMax(MAX);

        linearLayout = (LinearLayout) rootView
                .findViewById(R.id.linearLayout1);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.upgradeButton) {
            // The button label doubles as its state: "Go" starts a connection, while "Cancel"
            // during a run and "Ok" after success both fall into the reset branch.
            if (goButton.getText().equals("Go")) {
                Log.i("Go Button: ", "pressed");

                dgFirmwareUpgradeViewController dgWifiUpImpl = new dgFirmwareUpgradeViewController(
                        getActivity());

                // The upload starts only when currentWifiEquals_upgrade() returns true; otherwise
                // only the status and instruction texts change and the label stays "Go".
                if (dgWifiUpImpl.currentWifiEquals_upgrade()) {
                    connectGun();
                    goButton.setText("Cancel");
                } else {
                    ((Activity_Firmware) getActivity())
                            .changeStatusTextView("You must be connected to the\"example_EG_upgrade\" network in order to update the firmware");
                    ((Activity_Firmware) getActivity())
                            .changeInstrTextView("");
                }
            } else {
                Log.i("Cancel Button: ", "pressed");
                // Stops the task and socket first, then restores the button, bar and tick image so
                // a later Go starts from a clean screen.
                disconnect();
                goButton.setText("Go");
                mProgressBar.setProgress(0);
                /* remove the tick */
                if (this.tickImage != null)
                    linearLayout.removeView(tickImage);
                // Dropping the reference and resetting the shared flags and the static block
                // counter lets the next connectGun begin with the version query and block 1.
                if (mNetworkTask != null) {
                    Log.d("onClick", "mNetwork = null");
                    mNetworkTask = null; /* to reset the connection */
                    ALERTPRESSED = false;
                    DG_Ymodem.blkNumber = 1;
                    errors = false;
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();// AUTO CALLED BY FRAMEWORK
    }

    @Override
    public void onDestroy() {
        super.onDestroy();// AUTO CALLED BY FRAMEWORK
        Log.i("onDestroy", "disconnect()");
        // With the instance retained, this runs when the fragment is finally removed, not on
        // rotation, and closes any open socket.
        disconnect();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void autoReconnect() {
    }

    // -----startTasks-------------------------------
    public byte[] alert_fwUpload(String wiFiversion) {

        // Shows the upload confirmation with the device's version text and the target version, and
        // returns at once, before any button is pressed, with the bytes "100" that
        // onProgressUpdate stores as the next command. OK moves the state to STATE_STARTTX so that
        // command is sent; both buttons release the waiting loop through ALERTPRESSED.
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .create();
        alertDialog.setTitle(R.string.ui_fw_uploadtitle);
        alertDialog.setMessage(wiFiversion + "Do you want to update to "
                + settings.getFirmwareVersion(getActivity()) + "?");
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("alert_fwUpload", "Set STATE to STARTTX");
                        currentTaskStatus = SocketTaskStatus.STATE_STARTTX;
                        ALERTPRESSED = true;
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // STATE_IDLE makes doInBackground break out with errorCode 1 right after
                        // its wait, so the "100" command is never sent.
                        currentTaskStatus = SocketTaskStatus.STATE_IDLE;
                        ALERTPRESSED = true;
                        dialog.dismiss();
                    }
                });
        alertDialog.show();
        return (new byte[]{'1', '0', '0'});
    }

    // -----startTasks-------------------------------
    public byte[] alert_bankNo(ViewGroup mycontainer) {
        // Shows the bank dialog, whose view also carries a button opening the Wi-Fi settings, and
        // returns CR LF NUL, the same bytes connectGun sends first, as the next command. Each bank
        // button stores a value in firmwareBankRequired and sets ALERTPRESSED; the state stays
        // STATE_FWBANK, which doInBackground turns into a reconnect.
        View v = LayoutInflater.from(getActivity()).inflate(
                R.layout.wifi_prompts, mycontainer, false);

        AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                .create();
        alertDialog.setView(v);
        alertDialog.setTitle(R.string.ui_fw_banknotitle);
        alertDialog.setMessage(getActivity().getString(R.string.ui_fw_bankno));

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "BANK 1",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("alert_bankNo", "BANK 1");
                        // The stored value is the other bank, matching the version-reply mapping
                        // where current bank 1 requires bank 2 and current bank 2 requires bank 1.
                        firmwareBankRequired = 2;
                        ALERTPRESSED = true;
                    }
                });
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "BANK2",
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("alert_bankNo", "BANK 2");
                        firmwareBankRequired = 1;
                        ALERTPRESSED = true;
                    }
                });

        btn_connect_wifi = (ImageButton) v.findViewById(R.id.btn_connect_wifi);
        btn_connect_wifi.setOnClickListener(new View.OnClickListener() {
            // Open the Wi-Fi settings
            public void onClick(View v) {
                Log.d("btn_connect_wifi", "pressed");
                // Opens the system Wi-Fi settings screen through its action string.
                Intent intent = new Intent("android.settings.WIFI_SETTINGS");
                startActivity(intent);
            }
        });

        alertDialog.show();
        return (new byte[]{(byte) 0x0D, (byte) 0x0A, '\0'});
    }

    /**
     * Builds the first transfer packet with a new DG_Ymodem, passing one long value for bank 0 and
     * another for banks 1 and 2; while firmwareBankRequired is still -1 it returns null.
     */
    public byte[] startTransmittingInitial() {
        // setYmodem also gives the new builder a reference back to this fragment, and must run
        // before any other packet method uses mYmodem.
        setYmodem(new DG_Ymodem(getActivity()));
        byte[] readyToUpload = null;

        if(firmwareBankRequired == 0){
            readyToUpload = mYmodem.Ymodem_transmit_initialPacket(fname, 105472L);
        }else if(firmwareBankRequired > 0) {
                readyToUpload = mYmodem.Ymodem_transmit_initialPacket(fname, 51200L);
        }
        return readyToUpload;
    }

    /**
     * Builds the next data packet from the chosen bank's file bytes, fetched from FileSettings on
     * every call, and that bank's length field in mYmodem; for any other bank value it returns
     * null.
     */
    public byte[] startTransmittingData() {

        byte[] returnByte = null;
        byte[] cmdtosend = null;

        if (firmwareBankRequired == 0) {
            cmdtosend = settings.getFirmwareFileB0(getActivity());
            returnByte = mYmodem.Ymodem_transmit_dataPacket(cmdtosend,
                    mYmodem.firmwareB0Length);

            Log.d("startTransmittingData", cmdtosend.length + "firmwareB0Raw.length");
        } else if (firmwareBankRequired == 1) {
            cmdtosend = settings.getFirmwareFileB1(getActivity());
            returnByte = mYmodem.Ymodem_transmit_dataPacket(cmdtosend,
                    mYmodem.firmwareB1Length);

            Log.d("startTransmittingData", cmdtosend.length + "firmwareB1Raw.length");
        } else if (firmwareBankRequired == 2) {
            cmdtosend = settings.getFirmwareFileB2(getActivity());
            returnByte = mYmodem.Ymodem_transmit_dataPacket(cmdtosend,
                    mYmodem.firmwareB2Length);

            Log.d("startTransmittingData", cmdtosend.length + "firmwareB2Raw.length");
        }

        return returnByte;
    }

    /**
     * Builds the packet sent after the EOT byte is acknowledged.
     */
    public byte[] startTransmittingLastData() {
        return mYmodem.Ymodem_transmit_LastPacket();
    }

    /**
     * Starts a new task with the progress bar and the opening command CR LF NUL, setting
     * STATE_VERSIONNO first so the first reply is parsed as a version tag. execute returns at
     * once, so the two logs only bracket the scheduling; doInBackground also calls this to
     * reconnect after a bank choice.
     */
    public void connectGun() {
        try {
            mNetworkTask = new GunNetworkTask();
            mNetworkTask.setProgressBar(mProgressBar);

            byte[] cmdtosend = new byte[3];
            cmdtosend[0] = (byte) 0x0D;
            cmdtosend[1] = (byte) 0x0A;
            cmdtosend[2] = '\0';

            currentTaskStatus = SocketTaskStatus.STATE_VERSIONNO;
            Log.d("thread 1 ", "started");
            mNetworkTask.execute(cmdtosend);
            Log.d("thread 1 ", "finished");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cancel(true) also interrupts the task's thread, which can end its one-second sleep with an
     * exception; close() then resets the shared counters and shuts down the socket. With no task
     * started it does nothing.
     */
    public void disconnect() {
        if (mNetworkTask != null) {
            mNetworkTask.cancel(true);
            mNetworkTask.close();
            Log.i("disconnect ()", "mNetworkTask");
        }
    }

    /**
     * A normal run goes VERSIONNO, STARTTX, INITPACKET, SENDPACKET (repeated), WRITEEOT, LASTDATA,
     * then END for bank 0 or SUCCESS for banks 1 and 2; IDLE marks a cancelled upload dialog and
     * FWBANK an old-style version reply.
     */
    public enum SocketTaskStatus {
        STATE_DISCONNECTED, STATE_CONNECTING, STATE_BUSY, // sending or
        // receiving a
        // command
        STATE_IDLE, // connected, but no command to send or receive
        STATE_SENDPACKET, STATE_VERSIONNO, STATE_STARTTX, STATE_INITPACKET, STATE_WRITEEOT, STATE_LASTDATA, STATE_SUCCESS, STATE_END, STATE_FWBANK
    }

    public void setYmodem(DG_Ymodem Ymodem) {
        mYmodem = Ymodem;
        mYmodem.setFragment(this);
    }

    /**
     * Runs the whole conversation on one socket: the parameter is the first command, progress
     * values are raw replies, and the result is the last reply. Its fields persist across loop
     * passes, so command, errorCode and exitLoop carry the protocol position from one reply to the
     * next.
     */
    public class GunNetworkTask
            extends
            AsyncTask<byte[], byte[], byte[]> { // This is executed in a Background
        // Thread.

        private boolean result = false;
        private Socket nsocket; // Network Socket
        private InputStream nis; // Network Input Stream
        private OutputStream nos; // Network Output Stream
        /**
         * Latest reply trimmed to its read length, or null when the read returned nothing; it is
         * also the task's result.
         */
        byte[] temp_data = new byte[1];
        byte[] data = new byte[4096];
        /**
         * Failed replies since the last good one; the loop stops when it reaches 10, and the value
         * 1 also marks a cancelled upload dialog.
         */
        int errorCode = 0;
        String fwVersion = null;
        /**
         * Next bytes to write; a failed reply leaves it unchanged, so the same packet is resent on
         * the next pass.
         */
        byte[] command;
        ProgressBar bar;
        /**
         * 0 keeps the loop running even without errors; nonzero lets it end once a reply parses
         * without error.
         */
        long exitLoop = 0;

        public void setProgressBar(ProgressBar Bar) {
            bar = Bar;
        }

        @Override
        protected void onPreExecute() {
            Log.i("AsyncTask", "onPreExecute");
        }

        // Connects a socket and exchanges commands with the gun in a loop
        // until the transfer ends, is cancelled or fails too often.
        @Override
        protected byte[] doInBackground(byte[]... params) { // This runs on a
            // different
            // thread

            try {
                nsocket = new Socket();

                // Host, port and timeout come from Constants; a failed connect throws IOException,
                // which marks result as a network error.
                Pair<String, Integer> connectionDetails = Constants
                        .getConnectionDetails(getActivity());
                nsocket.connect(new InetSocketAddress(
                        connectionDetails.first, connectionDetails.second),
                        Constants.getConnectionTimeout(getActivity()));

                command = params[0];
                byte[] buffer = new byte[4096];
                // Repeats while the last reply failed or exitLoop is 0, up to 10 failed replies:
                // bank 0's accepted LASTDATA reply sets exitLoop 1 with errors false and ends it,
                // while a missing ACK sets exitLoop 1 but errors true, so the packet is retried.
                do {
                    if (nsocket.isConnected()) {
                        isConnecting = true;
                        // Only the first read is copied out below, so each pass treats a single
                        // read as the whole reply.
                        buffer = new byte[4096];
                        int read = 0;
                        nis = nsocket.getInputStream();
                        nos = nsocket.getOutputStream();
                        Log.i("sendCommand", " Entered");
                        // One write and one read per pass: the device's reply to this command
                        // decides the next command.
                        nos.write(command);
                        nos.flush();
                        read = nis.read(buffer);

                        // A read of -1 (end of stream) or 0, or a loop already marked closed,
                        // turns into a null reply counted as an error.
                        if ((read > 0) && (isConnecting == true)) {
                            byte b[] = new byte[read];
                            System.arraycopy(buffer, 0, b, 0, read);
                            temp_data = b;
                            errors = false;

                        } else {
                            temp_data = null;
                            Log.d("sendCommand ", "-ve read");
                            errors = true;
                        }

                        // decodeData runs here on the background thread and may change state and
                        // command before onProgressUpdate sees them on the UI thread.
                        this.decodeData(temp_data);
                        this.publishProgress(temp_data); // Calls
                        // onProgressUpdate()
                        while ((errors == false)
                                && (ALERTPRESSED == false)) {
                            // Waits for a dialog answer after a good reply; errors skips the wait
                            // so failed replies are retried at once, and once ALERTPRESSED is true
                            // the wait is skipped until close() resets it.
                            Thread.sleep(1000);
                        }

                        // A cancelled upload dialog ends the session; onPostExecute then reports
                        // exit code 1.
                        if (currentTaskStatus == SocketTaskStatus.STATE_IDLE) { // set
                            // by
                            // hitting
                            // Cancel
                            errorCode = 1;
                            break;
                        }

                        // After a bank is picked for an old-style device, the session restarts
                        // with a fresh version query. disconnect() cancels this same task, as
                        // mNetworkTask still points at it, so the isCancelled check below ends
                        // this loop while connectGun starts the replacement.
                        if (currentTaskStatus == SocketTaskStatus.STATE_FWBANK) {
                            currentTaskStatus = SocketTaskStatus.STATE_VERSIONNO;
                            BANKNOCHOSEN = true;
                            disconnect();
                            connectGun();
                        }
                        Log.d("AsyncTask", "EndOfWhile " + errors);
                    }
                    // AsyncTask calls onCancelled instead of onPostExecute for a task cancelled
                    // this way.
                    if (isCancelled()) // To Check if the
                        // AsyncTask has been
                        // cancelled or not
                        break;
                } while (((errors == true) || (exitLoop == 0))
                        && (errorCode < 10));

            } catch (java.io.IOException e) {
                // Network failures and any other exception set result, which onPostExecute reports
                // as a network error, and drop the pending bank-choice flag.
                Log.e("AsyncTask", "doInBackground: IOException");
                result = true; // Error
                BANKNOCHOSEN = false;
            } catch (Exception e) {
                Log.e("AsyncTask", "doInBackground: Exception");
                e.printStackTrace();
                result = true;
                BANKNOCHOSEN = false;
            } finally {
                try {
                    // Close failures, such as streams that were never opened, are logged and
                    // swallowed; isConnecting is cleared only when all three closes succeed.
                    nis.close();
                    nos.close();
                    nsocket.close();
                    isConnecting = false;
                    Log.d("sendCommand", "closed streams");

                } catch (java.io.IOException e) {
                    Log.e("AsyncTask", "Fail: IOException");

                } catch (Exception e) {
                    Log.e("AsyncTask", "Fail: Exception");
                    e.printStackTrace();
                }
            }
            // Null when the last read failed, which makes onPostExecute skip all reporting.
            return temp_data;
        }

        /**
         * Judges one reply through parseForVersionString; on success it picks the next command and
         * state and resets errorCode, and on failure it raises errorCode and errors and keeps the
         * old command for a retry. Returns the updated errorCode.
         */
        private int decodeData(byte[]... data) {

            boolean parseResult = false;
            long maxBlock = 0;
            errors = false;

            // A null reply counts as one more failure without touching the state.
            if (((data[0] == null) || (data.length < 1))) {
                errors = true;
                return errorCode++;
            } else {
                Log.i("decodeData", data[0].length + " bytes received.");

                try {
                    // The switch uses the state as it was on entry, even when
                    // parseForVersionString changes it, as the old-style version reply does by
                    // setting STATE_FWBANK.
                    switch (currentTaskStatus) {
                        case STATE_VERSIONNO:
                            Log.i("decodeData ", "STATE_VERSIONNO.");
                            parseResult = this.parseForVersionString(data[0]);
                            if (parseResult == true) {
                                errorCode = 0;
                                exitLoop = 0;
                            } else {
                                Log.e("decodeData", "error");
                                errorCode++;
                                errors = true;
                            }
                            break;

                        case STATE_STARTTX:
                            Log.i("decodeData ", "STATE_STARTTX.");
                            parseResult = this.parseForVersionString(data[0]);
                            if (parseResult == true) {

                                // The device accepted the start command, so the next write is the
                                // initial packet for the chosen bank.
                                currentTaskStatus = SocketTaskStatus.STATE_INITPACKET; /* READY FOR BLOCK */
                                command = startTransmittingInitial();
                                errorCode = 0;
                                exitLoop = 0;
                            } else {
                                Log.e("decodeData", "error");
                                errorCode++;
                                errors = true;
                                exitLoop = 1; // AUTO STOP
                            }
                            break;

                        case STATE_INITPACKET:
                            Log.i("decodeData ", "STATE_INITPACKET.");
                            parseResult = this.parseForVersionString(data[0]);
                            if (parseResult == true) {
                                exitLoop = 0;
                                currentTaskStatus = SocketTaskStatus.STATE_SENDPACKET; /* READY FOR BLOCK */
                                // The initial packet was acknowledged, so the first data packet
                                // follows.
                                command = startTransmittingData();
                                Log.d("decodeDataINITPACKET",
                                        "mYmodem.blkNumber: "
                                                + mYmodem.blkNumber);
                                errorCode = 0;
                            } else {
                                exitLoop = 1; // AUTO STOP

                                errorCode++;
                                errors = true;
                            }
                            break;

                        case STATE_SENDPACKET:
                            Log.i("decodeData ", "STATE_SENDPACKET");
                            parseResult = this.parseForVersionString(data[0]);
                            if (parseResult == true) {
                                exitLoop = 0;
                                // Banks 1 and 2 share the B1 block limit; bank 0 uses its own.
                                if(firmwareBankRequired > 0) {
                                    //send data alternate
                                    maxBlock = mYmodem.maxBlkNumberB1;
                                }else if(firmwareBankRequired == 0) {
                                    maxBlock = mYmodem.maxBlkNumberB0;
                                }

                                // Data packets continue while the counter is at most the limit:
                                // with a limit of 50, a counter of 50 still builds a data packet,
                                // and a counter of 51 sends the single EOT byte 0x04 instead.
                                if (mYmodem.blkNumber <= maxBlock) {
                                    command = startTransmittingData();
                                    Log.d("decodeData", "mYmodem.blkNumber: "
                                            + mYmodem.blkNumber);
                                } else {
                                    currentTaskStatus = SocketTaskStatus.STATE_WRITEEOT; /* READY FOR BLOCK */
                                    byte[] cmdtosend = new byte[1];
                                    cmdtosend[0] = (byte) 0x04;
                                    command = cmdtosend;
                                }
                                errorCode = 0;
                            } else {
                                exitLoop = 1; // AUTO STOP

                                Log.w("decodeData", "Failed to send");
                                Log.w("decodeData",
                                        "mYmodem.blkNumber-> "
                                                + mYmodem.blkNumber);

                                errorCode++;
                                errors = true;
                            }
                            break;

                        case STATE_WRITEEOT:
                            Log.i("decodeData ", "STATE_WRITEEOT");
                            parseResult = this.parseForVersionString(data[0]);
                            if (parseResult == true) {
                                exitLoop = 0;
                                command = startTransmittingLastData();
                                currentTaskStatus = SocketTaskStatus.STATE_LASTDATA; /* READY FOR BLOCKLASTDATA */
                                errorCode = 0;
                            } else {
                                exitLoop = 1; // AUTO STOP

                                errorCode++;
                                errors = true;
                            }
                            break;

                        case STATE_LASTDATA:
                            Log.i("decodeData ", "STATE_LASTDATA");
                            parseResult = this.parseForVersionString(data[0]);
                            if (parseResult == true) {
                                // Old-style devices finish here after the last packet's ACK, with
                                // exitLoop 1 and no success state.
                                if (OLDFIRMWARE == true) {
                                    exitLoop = 1;
                                    errorCode = 0;
                                    OLDFIRMWARE = false;
                                } else {
                                    // Banks 1 and 2 need one more exchange: the state becomes
                                    // STATE_SUCCESS and the last packet's first byte is zeroed
                                    // before that array is written again as the closing command.
                                    // Bank 0 ends the loop here with STATE_END.
                                    if(firmwareBankRequired > 0) {
                                        // FILE CONVERSION SUCCESS
                                        currentTaskStatus = SocketTaskStatus.STATE_SUCCESS; // sending <SUCCESS
                                        exitLoop = 0;
                                        command[0] = 0;
                                    } else if (firmwareBankRequired == 0) {
                                        // INSTALLATION SUCCESS
                                        currentTaskStatus = SocketTaskStatus.STATE_END; // sending <SUCCESS
                                        exitLoop = 1; // AUTO STOP
                                    }
                                    errorCode = 0;
                                }

                            } else {
                                exitLoop = 1; // AUTO STOP

                                errorCode++;
                                errors = true;
                            }
                            break;

                        case STATE_SUCCESS:
                            Log.i("decodeData ", "STATE_SUCCESS");
                            // exitLoop is set before parsing, so a correct <SUC reply ends the
                            // loop, while a wrong one keeps it going through errors until
                            // errorCode reaches 10.
                            exitLoop = 1;
                            parseResult = this.parseForVersionString(data[0]);
                            if (parseResult == true) {
                                errorCode = 0;
                            } else {
                                errorCode++;
                                errors = true;
                            }
                            break;

                        // Any other state marks the reply as an error.
                        default:
                            errors = true;
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return errorCode;
            }
        }

        /**
         * Checks the reply expected in the current state: a version tag for STATE_VERSIONNO, a
         * ready prompt for STATE_STARTTX, the ACK byte 0x06 for the packet states and a <SUC
         * prefix for success. The version tag also fills fwVersion, currentBank and
         * firmwareBankRequired. Any exception, such as indexing past a short reply or a
         * non-numeric field, is caught and leaves the result false.
         */
        private boolean parseForVersionString(byte[] arrByte) {
            boolean matchFound = false;
            Matcher m;

            try {

                switch (currentTaskStatus) {
                    case STATE_VERSIONNO:
                        // Expected reply: <MM.mm.bb.Bn> with n the current bank
                        if (arrByte.length >= 13) {
                            String req = new String(arrByte);
                            // The tag is 13 characters: '<', three two-character fields each
                            // followed by any character, a non-digit, one digit and '>'; it may
                            // sit anywhere in the reply.
                            m = Pattern.compile("(<\\w{2}.\\w{2}.\\w{2}.\\D{1}\\d{1}>)")
                                    .matcher(req);
                            if (m.find()) {
                                byte[] match = m.group(1).getBytes("UTF-8");

                                // Position 10 must be 'B' and 12 '>', so <01.02.03.B1> passes with
                                // major 1, minor 2, build 3 and current bank 1.
                                if ((match[0] == '<') && (match[10] == 'B')
                                        && (match[12] == '>')) {
                                    String n = new String(match);

                                    // A non-numeric field makes parseInt throw, which leaves
                                    // matchFound false.
                                    int version_major = Integer.parseInt(n
                                            .subSequence(1, 3).toString());
                                    int version_minor = 0;
                                    int version_build = 0;

                                    // With major 15 the minor and build fields are not parsed and
                                    // stay 0.
                                    if (version_major != 15) {
                                        version_minor = Integer.parseInt(n
                                                .subSequence(4, 6).toString());
                                        version_build = Integer.parseInt(n
                                                .subSequence(7, 9).toString());
                                    }

                                    // Current bank 0 targets bank 0, and banks 1 and 2 target each
                                    // other, so current bank 1 gives firmwareBankRequired 2; any
                                    // other digit gives -1.
                                    currentBank = Integer.parseInt(n.subSequence(11, 12)
                                            .toString());

                                    // INSTALLATION FILES
                                    if( currentBank == 0) {
                                        firmwareBankRequired = 0;
                                    } else if(currentBank == 1){
                                        firmwareBankRequired = 2;
                                    }else if(currentBank == 2){
                                        firmwareBankRequired = 1;
                                    }else{
                                        firmwareBankRequired = -1;
                                    }


                                    if(currentBank == 0) {
                                        // On bank 0, major 15 (minor and build are then 0) or
                                        // 00.00.00 gets the firmware-required text; any other
                                        // version is shown as two-digit fields, so 3.4.5 appears
                                        // as 03.04.05.
                                        if ((version_major == 15 || version_major == 0) && (version_minor == 0) && (version_build == 0))
                                        {
                                            fwVersion =  "Gun firmware is required. " + "\r\n";
                                        } else {
                                            fwVersion =  "Current firmware is "
                                                    + String.format("%02d", version_major)
                                                    + "."
                                                    + String.format("%02d", version_minor)
                                                    + "."
                                                    + String.format("%02d", version_build)
                                                    + "\r\n";
                                        }
                                    }else if(currentBank > 0) {
                                        {
                                            // Banks 1 and 2 always add the notice about the file
                                            // format update before the firmware.
                                            fwVersion =  "Current firmware is "
                                                    + String.format("%02d", version_major)
                                                    + "."
                                                    + String.format("%02d", version_minor)
                                                    + "."
                                                    + String.format("%02d", version_build)
                                                    + "\r\n" + "We need to update your gun to a new file format before upgrading the firmware. " + "\r\n";
                                        }
                                    }

                                    Log.d("parseForVersionString",
                                            "Match found");
                                    matchFound = true;
                                    break;
                                }
                            } else {
                                /* Check for old Verison Instruction */
                                m = Pattern.compile("(\\w{7}\\s{1}\\w{6}\\s{1}\\W)")
                                        .matcher(req);
                                // Fallback for the old-style reply: matched by shape (seven word
                                // characters, a space, six, a space, a symbol) and by the first
                                // three letters "Inv". It sets STATE_FWBANK so the bank dialog
                                // follows, with an empty version text.
                                if (m.find()) {
                                    byte[] match = m.group(1).getBytes("UTF-8");
                                    if ((match[0] == 'I') && (match[1] == 'n')
                                            && (match[2] == 'v')) // Invalid
                                    // number
                                    {
                                        OLDFIRMWARE = true;
                                        Log.i("parseForVersionString",
                                                "Invalid Number !");
                                        matchFound = true;

                                        currentTaskStatus = SocketTaskStatus.STATE_FWBANK;
                                        fwVersion = "";
                                        break;
                                    } else {
                                        Log.d("parseForVersionString",
                                                "Invalid Number not found");
                                        matchFound = false;
                                    }
                                } else {
                                    Log.d("parseForVersionString",
                                            "Match not found");
                                    matchFound = false;
                                }
                            }
                        }
                        break;

                    case STATE_STARTTX: // S<READY>\r\rC
                        // Accepts either a reply of at least 10 bytes with '<' at 0, '>' at 6 and
                        // 'C' at 9, or any reply starting with 'C'.
                        if ((arrByte.length >= 10) && (arrByte[0] == '<')
                                && (arrByte[6] == '>') && (arrByte[9] == 'C')) {
                            Log.d("parseForVersionString ", "<READY>\\r\\rC");
                            matchFound = true;
                        } else if (arrByte[0] == 'C') {
                            Log.d("parseForVersionString ", "C");
                            matchFound = true;
                        } else {
                            matchFound = false;
                        }
                        break;

                    case STATE_INITPACKET:
                        // The packet states look only at the first byte; 0x06 is the ASCII ACK.
                        if (arrByte[0] == 0x06) {
                            Log.d("parseForVersionString ",
                                    "STATE_INITPACKET: ACK");
                            matchFound = true;

                        } else {
                            matchFound = false;
                        }
                        break;

                    case STATE_SENDPACKET:
                        if (arrByte[0] == 0x06) {
                            Log.d("STATE_SENDPACKET: ", "ACK");
                            matchFound = true;

                        } else {
                            matchFound = false;
                        }
                        break;

                    case STATE_WRITEEOT:
                        if (arrByte[0] == 0x06) {
                            Log.d("STATE_WRITEEOT: ", "ACK");
                            matchFound = true;

                        } else {
                            matchFound = false;
                        }
                        break;

                    case STATE_LASTDATA:
                        if (arrByte[0] == 0x06) {
                            Log.d("STATE_LASTDATA: ", "ACK");

                            // For bank 0 the ACK must be followed by <SUC in the same read; for
                            // banks 1 and 2 the ACK alone is enough, and a bank of -1 leaves the
                            // result false.
                            if (firmwareBankRequired == 0) {
                                if ((arrByte[1] == '<')
                                        && (arrByte[2] == 'S')
                                        && (arrByte[3] == 'U')
                                        && (arrByte[4] == 'C')) {
                                    Log.d("STATE_SUCCESS: ", "<SUCCESS");
                                    matchFound = true;
                                } else {
                                    matchFound = false;
                                }
                            } else if(firmwareBankRequired > 0) {
                                matchFound = true;
                            }
                        } else {
                            matchFound = false;
                        }
                        break;

                    case STATE_SUCCESS:
                        if ((arrByte[0] == '<') && (arrByte[1] == 'S')
                                && (arrByte[2] == 'U') && (arrByte[3] == 'C')) {
                            Log.d("STATE_SUCCESS: ", "<SUCCESS");
                            matchFound = true;
                        } else {
                            matchFound = false;
                        }
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();

            }
            return matchFound;
        }

        @Override
        protected void onProgressUpdate(byte[]... values) {
            // Runs on the UI thread for each reply, usually after decodeData has already moved the
            // state, so it reacts to the state just entered: an accepted ready prompt has switched
            // to STATE_INITPACKET, so the bar shows 20. In STATE_VERSIONNO and STATE_FWBANK it
            // opens dialogs and stores their returned bytes as the next command.
            try {
                // A null reply only changes the texts; the switch below still runs.
                if (values[0] == null) {
                    ((Activity_Firmware) getActivity())
                            .changeStatusTextView("Transmit failed.");
                    ((Activity_Firmware) getActivity())
                            .changeInstrTextView("Please restart the Drench Gun");
                }
                switch (currentTaskStatus) {
                    case STATE_VERSIONNO:
                        Log.i("onProgressUpdate ", "STATE_VERSIONNO.");
                        if (errorCode == 0) {
                            /* firmwareBankRequired is set in parseForVersionString() */

                            command = alert_fwUpload(fwVersion);
                        } else {
                            Log.e("onProgressUpdate", "error");
                        }
                        break;

                    case STATE_STARTTX:
                        Log.i("onProgressUpdate ", "STATE_STARTTX.");
                        if (bar != null) {
                            bar.setProgress(10);
                        }
                        break;

                    case STATE_INITPACKET:
                        Log.i("onProgressUpdate ", "STATE_INITPACKET.");
                        if (bar != null) {
                            bar.setProgress(20);
                        }
                        break;

                    case STATE_SENDPACKET:
                        Log.i("onProgressUpdate ", "STATE_SENDPACKET");
                        if (bar != null) {
                            // Integer math: block 1 gives 20 + 5/10 = 20, block 40 gives 20 +
                            // 200/10 = 40, and block 120 reaches 80.
                            bar.setProgress(20 + ((5 * mYmodem.blkNumber) / 10));
                        }
                        break;

                    case STATE_WRITEEOT:
                        Log.i("onProgressUpdate ", "STATE_WRITEEOT");
                        if (bar != null) {
                            bar.setProgress(80);
                        }
                        break;

                    case STATE_LASTDATA:
                        Log.i("onProgressUpdate ", "STATE_LASTDATA");
                        if (bar != null) {
                            bar.setProgress(90);
                        }
                        break;

                    case STATE_FWBANK:
                        Log.i("onProgressUpdate ", "STATE_FWBANK.");
                        if (errorCode == 0) {

                            // The first STATE_FWBANK update asks for a bank; after the reconnect
                            // the flag makes the next one ask for upload confirmation instead, and
                            // is cleared.
                            if (BANKNOCHOSEN == true) {

                                command = alert_fwUpload(fwVersion);
                                BANKNOCHOSEN = false;
                            } else {

                                command = alert_bankNo(contn);

                            }
                        } else {
                            Log.e("onProgressUpdate", "error");
                        }
                        break;

                    default:
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reports the outcome in order: a null last reply shows nothing, an exception in the loop
         * shows the network error, a nonzero errorCode shows the exit code, and otherwise success.
         * After any of these messages it calls disconnect(), which resets the shared flags and the
         * block counter.
         */
        @Override
        protected void onPostExecute(byte[] reply) { // This runs on UI-Thread

            if (reply == null) {
                return;
            }

            try {
                if (result == true) {
                    Log.e("AsyncTask",
                            "onPostExecute: Completed with an Error.");
                    ((Activity_Firmware) getActivity())
                            .changeStatusTextView("Transmit Incomplete or Interrupted.");
                    ((Activity_Firmware) getActivity())
                            .changeInstrTextView("The firmware upload has been cancelled due to network error");
                    result = false;
                } else {
                    if (this.errorCode > 0) {
                        ((Activity_Firmware) getActivity())
                                .changeStatusTextView("Transmit Incomplete or Interrupted.");
                        ((Activity_Firmware) getActivity())
                                .changeInstrTextView("The firmware upload has exited with code "
                                        + this.errorCode
                                        + ". If you cancelled the upload then exit the app"
                                        + ", otherwise press GO to try again.");
                    } else {
                        // The message follows the bank digit from the version reply: 0 shows the
                        // firmware completion text, 1 or 2 the file format text that asks for a
                        // new run with Go.
                        if(currentBank == 0) {
                            ((Activity_Firmware) getActivity())
                                    .changeStatusTextView("Firmware update Completed");
                            ((Activity_Firmware) getActivity()).changeInstrTextView("Power cycle Drench Gun to complete the Upgrade process, then exit this app");
                        }else if(currentBank > 0) {
                            ((Activity_Firmware) getActivity())
                                    .changeStatusTextView("File Format Update Completed");
                            ((Activity_Firmware) getActivity()).changeInstrTextView("Power cycle Drench Gun to complete the File Format Upgrade process. " +
                                    "Follow the gun screen instructions, until the gun is back in\"upgrade mode\".\r\n " +
                                    "You will then need to go back into the phone Wifi settings and re-connect to the \"example_EG_upgrade\" network again. \r\n" +
                                     "Press the Go button once this is complete.");

                        }
                        tickImage = new ImageView(getActivity());
                        tickImage.setBackgroundResource(R.drawable.bluetick);
                        // Layout params are adjusted only after addView, because a new view has
                        // none until the LinearLayout supplies them.
                        linearLayout.addView(tickImage, 0);
                        // Size and margins are in pixels.
                        tickImage.getLayoutParams().height = 50;
                        tickImage.getLayoutParams().width = 50;
                        LinearLayout.LayoutParams tickOverlay = (LinearLayout.LayoutParams) tickImage
                                .getLayoutParams();
                        tickOverlay.gravity = Gravity.CENTER;
                        tickOverlay.setMargins(40, 40, 40, 0);
                        tickImage.setLayoutParams(tickOverlay);
                        tickImage.requestLayout();

                        if (bar != null) {
                            bar.setProgress(100);
                        }
                        // "Ok" routes the next click into onClick's reset branch.
                        goButton.setText("Ok");
                    }
                    Log.i("AsyncTask", "onPostExecute: Completed.");
                }

                disconnect();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            Log.i("AsyncTask", "Cancelled.");
        }

        void setData(byte[] byt) {
            data = byt;
        }

        public void cancelUpgrade() {
        }

        /**
         * Resets the shared counters and flags so a new task starts at block 1 with no pending
         * answer, then, if the loop is still connected, shuts down both socket directions;
         * doInBackground's finally block closes the socket itself.
         */
        public void close() {
            try {
                Log.i("AsyncTask", "Call close socket");
                errorCode = 0;
                ALERTPRESSED = false;
                errors = false;
                DG_Ymodem.blkNumber = 1;

                if (isConnecting) {
                    isConnecting = false;
                    nsocket.shutdownInput();
                    nsocket.shutdownOutput();
                    Log.i("AsyncTask","nsocket.shutdownInput()Output()");
                }
            } catch (Exception e) {
                Log.i("AsyncTask", "Fail close");
                e.printStackTrace();
            }
        }
    } // end of AsyncTask



}
