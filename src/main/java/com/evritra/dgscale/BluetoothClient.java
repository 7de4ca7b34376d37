/*
 * RFCOMM client for one remote device at a time. connect cancels any earlier threads and starts a
 * ConnectThread, which blocks on the socket connect. On success, connected starts a
 * ConnectedThread that reads into a 1024-byte buffer while mState is STATE_CONNECTED. Both threads
 * share mSocket, and every outcome (connected, text, failure, loss) is posted to the Listener on
 * the main looper. Each thread checks that it is still the current connectThread or
 * connectedThread before reporting, so only the latest attempt reports failure or loss.
 */
package com.evritra.dgscale;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class BluetoothClient {
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    String TAG = "BluetoothClient";
    Context context;
    BluetoothDevice mDevice;
    BluetoothSocket mSocket;
    /**
     * The caller thread and both worker threads all write this field, and volatile makes every
     * read see the latest value. The read loop exits once the state leaves STATE_CONNECTED.
     */
    volatile int mState;
    Listener listener;
    volatile ConnectThread connectThread;
    volatile ConnectedThread connectedThread;
    String deviceName;

    public BluetoothClient(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        return (mState == STATE_CONNECTED);
    }

    public void connect(String deviceName, String deviceAddress) {
        this.deviceName = deviceName;
        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        // getRemoteDevice throws IllegalArgumentException if the address is not a valid Bluetooth
        // hardware address.
        mDevice = mAdapter.getRemoteDevice(deviceAddress);

        // Cancel discovery because it will slow down the connection
        if (mAdapter.isDiscovering()) {
            mAdapter.cancelDiscovery();
        }

        mState = STATE_CONNECTING;

        // Cancel any thread attempting to make a connection
        if (connectThread != null) {connectThread.cancel(); }

        // Cancel any thread currently running a connection; once replaced, it reports nothing
        if (connectedThread != null) {connectedThread.cancel(); connectedThread = null;}

        // Start the thread to connect with the given device
        connectThread = new ConnectThread();
        connectThread.start();
    }

    void connected() {
        // Runs on the ConnectThread after connect succeeds. The ConnectedThread constructor sets
        // mState to STATE_CONNECTED before start, so the read loop's first check passes.
        connectedThread = new ConnectedThread ();
        connectedThread.start();

        Log.d(TAG, "Gun connected");
    }

    void connectionFail() {
        mState = STATE_NONE;

        //call listener onConnectFail
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConnectFail();
                }
            }
        });
    }

    void connectionLost() {
        mState = STATE_NONE;

        //call listener onConnectClose
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConnectClose();
                }
            }
        });
    }

    void onDataReceived(final byte[] data, int len) {
        // Only the first len bytes are decoded, using the default charset. The String is built
        // here, before posting, because the read loop reuses the same buffer for later reads.
        final String text = new String(data, 0, len);

        Log.d(TAG, "Data received: " + text);

        // Every chunk is also written to the file log through AppLog, on the reading thread.
        AppLog.getInstance().add("Bluetooth received: " + text);

        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onTextReceived(text);
                }
            }
        });
    }

    public void close() {
        // Setting STATE_NONE first makes the read loop stop after its current read. Closing the
        // socket makes a blocked read throw; connectedThread still points at that thread, so
        // connectionLost is then posted.
        mState = STATE_NONE;

        // Cancel any thread attempting to make a connection
        if (connectThread != null) {connectThread.cancel(); }

        // Cancel any thread currently running a connection
        if (connectedThread != null) {connectedThread.cancel();}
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

    public interface Listener {
        void onTextReceived(String data);
        void onConnectClose();
        void onConnectFail();
        void onConnected();
    }

    class ConnectThread extends Thread {
        public ConnectThread() {
            try {
                // The socket is created in the constructor, on the caller's thread, so mSocket is
                // already replaced by the time connect returns.
                mSocket = mDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            } catch (Exception e) {
                Log.e(TAG, "Socket create() failed", e);
            }
        }

        public void run() {

            try {
                // connect blocks until the link is up or fails. Closing mSocket from another
                // thread interrupts it with an exception.
                mSocket.connect();
                connected();
            } catch(Exception e) {
                e.printStackTrace();
                if (connectThread == this) connectionFail();
            }
        }

        /**
         * Closing mSocket makes a pending connect() throw, which leads to connectionFail
         * unless a newer connect has replaced this thread.
         */
        public void cancel() {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }

    /**
     * Shares mSocket with ConnectThread, so cancel on either thread closes the same socket.
     */
    private class ConnectedThread extends Thread {
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        public ConnectedThread() {
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the BluetoothSocket input and output streams
            try {
                tmpIn = mSocket.getInputStream();
                tmpOut = mSocket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "temp sockets not created", e);
            }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;

            mState = STATE_CONNECTED;
        }

        public void run() {
            Log.i(TAG, "BEGIN mConnectedThread");
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onConnected();
                    }
                }
            });

            byte[] buffer = new byte[1024];
            int bytes;

            // Keep listening to the InputStream while connected
            while (mState == STATE_CONNECTED) {
                try {
                    // Read from the InputStream
                    bytes = mmInStream.read(buffer);

                    // Send the obtained bytes to the listener
                    onDataReceived(buffer, bytes);
                } catch (IOException e) {
                    Log.e(TAG, "disconnected", e);
                    // A thread that has been replaced stays silent, so a newer connection is never
                    // reported as lost.
                    if (connectedThread == this) connectionLost();
                    break;
                }
            }
        }

        /**
         * Write to the connected OutStream.
         * @param buffer  The bytes to write
         */
        public void write(byte[] buffer) throws IOException {
            mmOutStream.write(buffer);
        }

        public void cancel() {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close() of connect socket failed", e);
            }
        }
    }
}
