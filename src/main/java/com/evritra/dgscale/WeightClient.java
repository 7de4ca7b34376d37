/*
 * Connects to a Bluetooth scale over an RFCOMM socket and turns its byte stream into weight
 * readings for a Listener. connect creates a ConnectThread that opens the socket and then starts a
 * ConnectedThread. That thread marks the client connected, reads into a 1024-byte buffer and hands
 * each chunk to onDataReceived. The parser chosen by DataHolder's brand keeps partial frames in
 * receivedText or receivedBytes. Each reading, connect, close or failure is posted to the main
 * looper, so Listener methods run on the UI thread. mState, shared by all threads, ends the read
 * and ping loops once it leaves STATE_CONNECTED, and PingThread and requestReweigh write
 * brand-specific commands through the current ConnectedThread.
 */
package com.evritra.dgscale;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.evritra.dgscale.data.DataHolder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Holds one connection at a time. A thread reports loss or failure only while it is still the one
 * stored in connectThread or connectedThread, so replaced threads stay silent.
 */
public class WeightClient {
    String TAG = "WeightClient";
    String deviceName;

    /**
     * Frame terminator for the binary parser; indexOfCR compares each buffered int against it.
     */
    public static final byte CHAR_CR = 0x0D; //carriage return

    public static final int STATE_NONE = 0; //We're doing nothing
    public static final int STATE_CONNECTING = 2;//Now initiating an outgoing connection
    public static final int STATE_CONNECTED = 3;//Now connected to a remote device

    /**
     * Each command array ends in a zero byte, which is sent as part of the write.
     */
    byte CMD_PING_EVRITRA[] = new byte[]{(byte) 0x3c, (byte) 0x43, (byte) 0x31, (byte) 0x3e, (byte) 0x00};
    byte CMD_PING_TRUTEST[] = new byte[]{(byte) 0x7b, (byte) 0x52, (byte) 0x57, (byte) 0x7d, (byte) 0x00};
    byte CMD_PING_GALLAGHER[] = new byte[]{(byte) 0x21, (byte) 0x00};
    byte CMD_PING_PHARMWEIGHT[] = new byte[]{(byte) 0x7b, (byte) 0x52, (byte) 0x57, (byte) 0x7d, (byte) 0x00};

    /**
     * Sent once per requestReweigh call, while the ping arrays above go out repeatedly from
     * PingThread.
     */
    byte CMD_WEIGHT_EVRITRA[] = new byte[]{(byte) 0x7B, (byte) 0x52, (byte) 0x48, (byte) 0x7D, (byte) 0x00};
    byte CMD_WEIGHT_TRUTEST[] = new byte[]{(byte) 0x7B, (byte) 0x52, (byte) 0x57, (byte) 0x7D, (byte) 0x00};
    byte CMD_WEIGHT_GALLAGHER[] = new byte[]{(byte) 0x3f, (byte) 0x00};
    byte CMD_WEIGHT_PHARMWEIGHT[] = new byte[]{(byte) 0x7B, (byte) 0x52, (byte) 0x57, (byte) 0x7D, (byte) 0x00};

    /**
     * Three-byte prefixes that mark an accepted binary frame. isStartedWithData compares them with
     * unsigned buffered values, so they are kept as ints from 0 to 255.
     */
    int[] AVERY_MODE_LB = {0xFF, 0xFD, 0xFF};
    int[] AVERY_MODE_LB_GROSS = {0xFF, 0xFD, 0xFB};
    int[] AVERY_MODE_LB_NET = {0xFF, 0xFD, 0xFE};
    int[] AVERY_MODE_KG = {0xFF, 0xF7, 0xFF};
    int[] AVERY_MODE_KG_GROSS = {0xFF, 0xF7, 0xFB};
    int[] AVERY_MODE_KG_NET = {0xFF, 0xF7, 0xFE};

    Context context;
    /**
     * Written by connect, close, connectionFail, connectionLost and the ConnectedThread
     * constructor, and polled by the read and ping loops on other threads, hence volatile.
     */
    volatile int mState;

    @SuppressLint("MissingPermission")
    BluetoothDevice mDevice;
    @SuppressLint("MissingPermission")
    BluetoothSocket mSocket;
    volatile ConnectThread connectThread;
    volatile ConnectedThread connectedThread;
    Listener listener;
    /**
     * Text carried over between reads until a complete frame arrives; each parser removes only
     * what it consumes.
     */
    String receivedText = "";
    /**
     * Unsigned byte values waiting for a carriage return, used only when the brand is
     * BRAND_INDEX_AVERY.
     */
    List<Integer> receivedBytes = new ArrayList<>(100);

    public WeightClient(Context context) {
        this.context = context;
    }

    /**
     * True only after the ConnectedThread constructor ran and before close or a failure resets
     * mState.
     */
    public boolean isConnected() {
        return mState == STATE_CONNECTED;
    }

    /**
     * Old threads are cancelled before the new ConnectThread is built because both close
     * mSocket. Cancelling after the constructor replaced it would close the new socket.
     */
    @SuppressLint({"ServiceCast", "MissingPermission"})
    public void connect(String deviceName, String address) {
        this.deviceName = deviceName;

        // An address that is not a valid Bluetooth hardware address makes getRemoteDevice throw to
        // the caller.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        mDevice = mBluetoothAdapter.getRemoteDevice(address);
        // Discovery is stopped because an ongoing scan slows down a socket connect.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        // Set before the old threads are cancelled, so the old read loop, which tests for
        // STATE_CONNECTED, stops on its next pass.
        mState = STATE_CONNECTING;
        //cancel any thread attempting to make a connection
        if (connectThread != null) {
            connectThread.cancel();
        }
        //cancel any thread currently running a connection; once replaced, it reports nothing
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }

        connectThread = new ConnectThread();
        connectThread.start();
    }


    /**
     * Called on the ConnectThread after the socket connected. The new thread's constructor takes
     * the socket's streams and switches mState to STATE_CONNECTED before it starts.
     */
    void connected() {
        connectedThread = new ConnectedThread();
        connectedThread.start();
    }


    /**
     * Runs on the failed ConnectThread: resets mState, posts onConnectFail to the main thread and
     * stops pinging. The listener is read when the runnable runs, not when it is posted.
     */
    void connectionFail() {
        mState = STATE_NONE;
        final Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConnectFail();
                }
            }
        });

        stopRequestWeight();
    }

    /**
     * Same steps as connectionFail but reports onConnectClose, for a connection that was up and
     * then ended.
     */
    void connectionLost() {
        mState = STATE_NONE;
        final Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConnectClose();
                }
            }
        });

        stopRequestWeight();
    }

    /**
     * Runs on the reading thread for each chunk. Only the first bytes entries of buffer are used,
     * and the brand is looked up again on every call.
     */
    void onDataReceived(byte[] buffer, int bytes) {

        // brand 5 sends binary frames (Avery)
        if (DataHolder.getInstance().getBrand() == Constants.BRAND_INDEX_AVERY) {
            for (int x = 0; x < bytes; x++) {
                receivedBytes.add(buffer[x] & 0xFF);
            }
            handleReceivedByteData();
            return;
        }

        // Decoded with the platform default charset; a frame split across reads is rebuilt in
        // receivedText.
        String s = new String(buffer, 0, bytes);
        Log.d(TAG, "Data received: " + s);
        AppLog.getInstance().add("WeightClient received: " + s);
        receivedText = receivedText + s;

        // brand 3: Gallagher
        if (DataHolder.getInstance().getBrand() == Constants.BRAND_INDEX_GALLAGHER) {

            // Each pass drops leading line breaks and then cuts off one line through its first
            // newline. Example: "a,b,00123,d,e,f,g\r\n" has seven fields, so arr[2] "00123" is
            // reported as the final reading "123".
            while (receivedText.contains("\r\n")) {
                while (receivedText.startsWith("\r\n")) {
                    receivedText = receivedText.substring(2);
                }
                while (receivedText.startsWith("\r") || receivedText.startsWith("\n")) {
                    receivedText = receivedText.substring(1);
                }

                // Stripping can remove the only line break, as with "\r\nabc", leaving no newline.
                // Then lineEnd is 0 and parsing waits for more data.
                int lineEnd = receivedText.indexOf("\n") + 1;
                if (lineEnd <= 0) {
                    break;
                }
                String line = receivedText.substring(0, lineEnd);
                receivedText = receivedText.substring(lineEnd);

                String[] arr = line.split(",");
                if (arr.length > 6) {
                    onWeightParse(getWeightFromText(arr[2].trim()), true);
                } else if (arr.length == 1 && arr[0].length() >= 2) {
                    String weight = arr[0].substring(0, arr[0].length() - 2).trim();
                    if (weight.split(" ").length > 5) {
                        String unHex;
                        try {
                            unHex = unHex(weight.replace(" ", ""));
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "Unreadable hex line: " + weight, e);
                            // continue goes on with the remaining buffered text instead of ending
                            // all parsing for this chunk.
                            continue;
                        }
                        String[] weightArr = unHex.split("\r\n");
                        for (int x = 0; x < weightArr.length; x++) {
                            onWeightParse(getWeightFromText(weightArr[x].trim()), true);
                        }
                    } else {
                        onWeightParse(getWeightFromText(weight), true);
                    }
                }
            }

        // brand 4: Pharmweight
        } else if (DataHolder.getInstance().getBrand() == Constants.BRAND_INDEX_PHARMWEIGHT) {
            // A bare leading "0.0" is reported as a zero reading before the ']'-terminated split
            // below. "0.0" followed by a digit is the start of a small reading such as "0.05]".
            if (receivedText.startsWith("0.0]")) {
                // Example: "0.0]12.5]" reports "0.0" here and leaves "12.5]" for the loop below.
                processInfoReceive("0.0");
                receivedText = receivedText.substring(4);
            } else if (receivedText.startsWith("0.0") && !receivedText.matches("(?s)0\\.0\\d.*")) {
                processInfoReceive("0.0");
                receivedText = receivedText.substring(3);
            }

            // Each ']' ends one reading; text after the last ']' waits for the next read.
            while (receivedText.contains("]")) {
                int i = receivedText.indexOf("]");
                String subStr = receivedText.substring(0, i);
                receivedText = receivedText.substring(i + 1);
                processInfoReceive(subStr);
            }
        } else {

            // Example: "5][00123]" has ']' before '[', so the stray prefix is dropped and the next
            // pass extracts "00123".
            while (receivedText.contains("[") && receivedText.contains("]")) {
                int i1 = receivedText.indexOf("[");
                int i2 = receivedText.indexOf("]");
                if (i2 < i1) {
                    receivedText = receivedText.substring(i1);
                    continue;
                }
                String subStr = receivedText.substring(i1 + 1, i2);
                receivedText = receivedText.substring(i2 + 1);
                processInfoReceive(subStr);
            }

            // Angle-bracket frames are taken only after the square-bracket frames. Content that
            // does not start with WoL is consumed and dropped.
            while (receivedText.contains("<") && receivedText.contains(">")) {
                int i1 = receivedText.indexOf("<");
                int i2 = receivedText.indexOf(">");
                if (i2 < i1) {
                    receivedText = receivedText.substring(i1);
                    continue;
                }
                String subStr = receivedText.substring(i1 + 1, i2);
                receivedText = receivedText.substring(i2 + 1);

                //ONLY process WoL messages
                if (subStr.startsWith("WoL")) {
                    processInfoReceive(subStr);
                }
            }
        }
    }

    /**
     * Consumes every complete CR-terminated frame in receivedBytes. Frames longer than five bytes
     * with a known mode prefix lose their three prefix bytes and are reported, trimmed, as final
     * readings. Other frames are discarded.
     */
    private void handleReceivedByteData() {
        int crIndex = indexOfCR();

        while (crIndex >= 0){
            List<Integer> bytes = receivedBytes.subList(0, crIndex);
            // receivedBytes is reassigned to a copy of the tail rather than trimmed in place,
            // which keeps the bytes view of the old list valid while it is read.
            receivedBytes = new ArrayList<>(receivedBytes.subList(crIndex + 1, receivedBytes.size()));
            if(bytes.size() > 5 && (
                    isStartedWithData(bytes, AVERY_MODE_KG) ||
                            isStartedWithData(bytes, AVERY_MODE_KG_GROSS) ||
                            isStartedWithData(bytes, AVERY_MODE_KG_NET) ||
                            isStartedWithData(bytes, AVERY_MODE_LB) ||
                            isStartedWithData(bytes, AVERY_MODE_LB_GROSS) ||
                            isStartedWithData(bytes, AVERY_MODE_LB_NET)
            )){
                Log.d(TAG,"weightData: " + bytes.toString());
                byte[] b = new byte[bytes.size() - 3];
                for (int i = 3 ; i < bytes.size() ; i++){
                    // byteValue narrows each value from 0 to 255 back to the original signed byte.
                    b[i-3] = bytes.get(i).byteValue();
                }
                String weightData = new String(b).trim();
                onWeightParse(weightData, true);
            }
            crIndex = indexOfCR();
        }
    }

    /**
     * Needs more bytes than the prefix has, so a frame that is only the prefix fails. Unboxed
     * values are compared as ints, so 0xFF matches a buffered 255.
     */
    private boolean isStartedWithData(List<Integer> bytes, int []modeLb) {
        if (bytes.size() > modeLb.length){
            for (int i = 0 ; i<modeLb.length; i++){
                if (bytes.get(i) !=  modeLb[i]){
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Linear scan from index 0. It restarts from the front after each frame is removed, because
     * the tail was moved to a new list.
     */
    private int indexOfCR() {
        for (int i = 0 ; i< receivedBytes.size() ; i++){
            if (receivedBytes.get(i) == CHAR_CR){
                return i;
            }
        }
        return -1;
    }



    /**
     * Turns each pair of hex digits into one char code. Example: "4142" gives two characters. An
     * odd trailing digit is ignored, an empty string gives "", and a pair that is not hex throws
     * NumberFormatException.
     */
    public static String unHex(String arg) {

        String str = "";
        for (int i = 0; i + 1 < arg.length(); i += 2) {
            String s = arg.substring(i, (i + 2));
            int decimal = Integer.parseInt(s, 16);
            str = str + (char) decimal;
        }
        return str;
    }

    /**
     * For BRAND_INDEX_TRUTEST and BRAND_INDEX_PHARMWEIGHT a leading U marks a non-final reading,
     * so "U00123" is reported as "123", not final. Other brands report WoL-prefixed text as final
     * and a bare five-character text as non-final. Anything else is ignored.
     */
    void processInfoReceive(String text) {
        // brand 2: Trutest, brand 4: Pharmweight
        if (DataHolder.getInstance().getBrand() == Constants.BRAND_INDEX_TRUTEST || DataHolder.getInstance().getBrand() == Constants.BRAND_INDEX_PHARMWEIGHT) {
            if (text.startsWith("U")) {
                onWeightParse(getWeightFromText(text.substring(1)), false);
            } else {
                onWeightParse(getWeightFromText(text), true);
            }
        } else if (text.startsWith("WoL")) {
            String t = text.substring(3);
            // WoL with nothing after it yields no reading.
            if (!TextUtils.isEmpty(t)) {
                final String result = getWeightFromText(t);
                //ensure run in UI thread
                final Handler handler = new Handler(context.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onWeightReceived(result, true);
                        }
                    }
                });
            }
        } else if (text.length() == 5) {
            final String result = getWeightFromText(text);
            //ensure run in UI thread
            final Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onWeightReceived(result, false);
                    }
                }
            });
        }
    }

    /**
     * Most parser paths end here. Posts from the reading thread reach the main thread in the order
     * they were made, so readings arrive in order.
     */
    void onWeightParse(final String result, final boolean isFinal) {
        Log.d(TAG, "weight: " + result + ", isFinal: " + isFinal);
        final Handler handler = new Handler(context.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onWeightReceived(result, isFinal);
                }
            }
        });
    }

    /**
     * Strips leading '0' characters unless the text starts with "0." and has at least three
     * characters. Examples: "00123" gives "123", "0.45" stays, "0000" gives an empty string, and
     * "0." gives ".".
     */
    String getWeightFromText(String text) {
        if (text.length() >= 3 && text.charAt(0) == '0' && text.charAt(1) == '.') {
            return text;
        }
        int i = 0;
        for (; i < text.length(); i++) {
            if (text.charAt(i) != 0x30) {
                break;
            }
        }
        return text.substring(i);
    }

    /**
     * Sends the brand's weight command once. A brand with no case, such as BRAND_INDEX_AVERY,
     * sends nothing. A write failure, or a call before any connection while connectedThread is
     * null, is caught and only printed.
     */
    public void requestReweigh() {
        try {
            switch (DataHolder.getInstance().getBrand()) {
                case Constants.BRAND_INDEX_NONE:
                case Constants.BRAND_INDEX_TE_PARI:
                    connectedThread.write(CMD_WEIGHT_EVRITRA);
                    return;
                case Constants.BRAND_INDEX_TRUTEST:
                    connectedThread.write(CMD_WEIGHT_TRUTEST);
                    return;
                case Constants.BRAND_INDEX_GALLAGHER:
                    connectedThread.write(CMD_WEIGHT_GALLAGHER);
                    return;
                case Constants.BRAND_INDEX_PHARMWEIGHT:
                    connectedThread.write(CMD_WEIGHT_PHARMWEIGHT);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * At most one ping thread is tracked; startPingThread does nothing while it is set.
     */
    PingThread pingThread;
    /**
     * Shared by all PingThread instances; each new thread clears it in its constructor.
     */
    boolean forcePingStop = false;

    /**
     * Call only after connecting. A thread started earlier ends at once because mState is not
     * STATE_CONNECTED, yet pingThread stays set, so later calls do nothing until stopRequestWeight
     * clears it.
     */
    public void startPingThread() {
        if (pingThread == null) {
            pingThread = new PingThread();
            pingThread.start();
        }
    }

    /**
     * Stopping takes effect at the next loop pass, up to about 500 ms later. connectionFail and
     * connectionLost also call this.
     */
    public void stopRequestWeight() {
        if (pingThread != null) {
            pingThread.cancel();
            pingThread = null;
        }
    }


    //***************************************************************************
    // close
    //***************************************************************************

    public void close() {
        // Set first so the read loop starts no further pass. The thread fields are kept, so each
        // thread still counts as current: a blocked read that fails once the socket closes reports
        // onConnectClose, and an aborted connect reports onConnectFail.
        mState = STATE_NONE;
        if (connectThread != null) {
            connectThread.cancel();
        }
        if (connectedThread != null) {
            connectedThread.cancel();
        }
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getState() {
        return mState;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    //***************************************************************************
    // Listener
    //***************************************************************************
    public interface Listener {

        /**
         * isFinal is false only for U-prefixed TRUTEST or PHARMWEIGHT frames and for bare
         * five-character frames.
         */
        void onWeightReceived(String weight, boolean isFinal);

        /**
         * Posted from ConnectedThread.run before reading starts.
         */
        void onConnected();

        void onConnectClose();

        void onConnectFail();
    }

    //***************************************************************************
    //PingThread
    //***************************************************************************
    class PingThread extends Thread {

        public PingThread() {
            // Runs on the caller's thread, so the flag is cleared before run begins.
            forcePingStop = false;
        }

        /**
         * Pings every 500 ms while connected; brand 5 falls through to the Evritra ping. Write
         * failures are printed and the loop keeps going.
         */
        @Override
        public void run() {
            while (mState == STATE_CONNECTED) {
                // A newer ping thread clears the shared flag, so a replaced thread also stops here.
                if (forcePingStop || pingThread != this) {
                    break;
                }
                try {
                    // brand 3 (Gallagher) is not pinged
                    if (DataHolder.getInstance().getBrand() != Constants.BRAND_INDEX_GALLAGHER) {
                        if (DataHolder.getInstance().getBrand() == Constants.BRAND_INDEX_TRUTEST) {
                            connectedThread.write(CMD_PING_TRUTEST);
                        } else if (DataHolder.getInstance().getBrand() == Constants.BRAND_INDEX_PHARMWEIGHT) {
                            connectedThread.write(CMD_PING_PHARMWEIGHT);
                        } else {
                            connectedThread.write(CMD_PING_EVRITRA);
                        }
                    }

                    sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void cancel() {
            forcePingStop = true;
        }
    }

    //***************************************************************************
    //ConnectThread
    //***************************************************************************
    class ConnectThread extends Thread {
        /**
         * mDevice must already be set by connect. The new socket replaces mSocket, which the
         * cancel methods of both thread types close.
         */
        @SuppressLint("MissingPermission")
        public ConnectThread() {
            try {
                // Runs on the thread that called connect. If creation fails, the error is only
                // logged and mSocket keeps its earlier value.
                mSocket = mDevice.createRfcommSocketToServiceRecord(UUID
                        .fromString("00001101-0000-1000-8000-00805F9B34FB"));
            } catch (Exception e) {
                Log.e(TAG, "Socket create() failed", e);
            }
        }

        @SuppressLint("MissingPermission")
        public void run() {

            try {
                // Blocks until connected or failed; cancel closing mSocket makes it fail.
                mSocket.connect();
                connected();
            } catch (Exception e) {
                e.printStackTrace();
                // A replaced attempt stays silent so it cannot reset the state of the newer
                // connection.
                if (connectThread == this) connectionFail();
            }
        }

        @SuppressLint("MissingPermission")
        public void cancel() {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }

    //***************************************************************************
    //ConnectedThread
    //***************************************************************************
    private class ConnectedThread extends Thread {
        /**
         * Null when getting the streams failed, since the constructor then stores null.
         */
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        @SuppressLint("MissingPermission")
        public ConnectedThread() {
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            try {
                tmpIn = mSocket.getInputStream();
                tmpOut = mSocket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "temp sockets not created", e);
            }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;
            // Set before start, so isConnected is true as soon as connected returns and the read
            // loop's first check passes.
            mState = STATE_CONNECTED;
        }

        @SuppressLint("MissingPermission")
        public void run() {
            Log.i(TAG, "BEGIN mConnectedThread");
            // onConnected is posted before the first read, so it reaches the listener ahead of any
            // reading from this connection.
            final Handler handler = new Handler(context.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onConnected();
                    }
                }
            });
            byte[] buffer = new byte[1024];
            int bytes;
            //Keep listening to the InputStream while connected
            while (mState == STATE_CONNECTED) {
                try {
                    // Blocks until data arrives. The buffer is reused, so onDataReceived copies
                    // what it keeps into a String or the byte list.
                    bytes = mmInStream.read(buffer);
                    // A negative count means the stream ended.
                    if (bytes < 0) {
                        Log.e(TAG, "disconnected");
                        if (connectedThread == this) connectionLost();
                        break;
                    }
                    //Hand the received bytes to the parser
                    onDataReceived(buffer, bytes);
                } catch (IOException e) {
                    Log.e(TAG, "disconnected", e);
                    if (connectedThread == this) connectionLost();
                    break;
                }
            }
        }

        /**
         * Runs on the caller's thread, such as PingThread; an IOException goes back to that
         * caller.
         */
        public void write(byte[] buffer) throws IOException {
            mmOutStream.write(buffer);
        }

        @SuppressLint("MissingPermission")
        public void cancel() {
            try {
                // Also makes the blocked read in run fail, which then reports onConnectClose if
                // this thread is still current.
                mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }

        }
    }
}
