/*
 * Keeps one TCP connection to the gun and reports connection events and parsed replies to
 * listeners on the main thread. connectToGun opens a socket to the host from a string resource on
 * TCP_PORT and cancels the attempt after 3 s. On success it installs the socket callbacks through
 * handleTcpSocket and starts a PingThread that sends keep-alives. Received text collects in
 * receivedText and is split into <...> frames by processResponse. processCommand then maps each
 * frame's prefix to a CommandListener call. The state field is written by the socket callbacks,
 * the timeout handler and close, and it is read by the ping thread and by callers.
 */
package com.evritra.dgscale;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.ConnectCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.future.Cancellable;

public class GunClient {
    String TAG = "Gunclient";
    int TCP_PORT = 2000;

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    AsyncServer asyncServer;
    AsyncSocket asyncSocket;
    /**
     * One of the STATE_ constants. It returns to STATE_NONE on a failed connect, on a timeout, on
     * close, and when the socket ends or closes.
     */
    int state;

    ConnectionListener connectionListener;
    CommandListener commandListener;

    String CMD_KEEP_ALIVE = "KA";
    PingThread pingThread;
    boolean waitForGunResponse = false;

    /**
     * Holds any partial frame left over from earlier data callbacks until its closing '>' arrives.
     */
    String receivedText = "";

    public interface ConnectionListener {
        void onConnected();
        void onConnectFailed();
        void onConnectionClose();
    }

    public interface CommandListener {
        void onDoseReceived();
        void onOutOfDose();
        void onDoseApplied();
    }

    public GunClient() {
    }

    /**
     * Must be called on a thread that has a Looper, because the timeout Handler below is created
     * with no explicit looper and binds to the caller's. Any earlier socket is closed first. A
     * fresh AsyncServer is made on each call.
     */
    public void connectToGun() {
        if (asyncSocket != null) {
            asyncSocket.close();
            asyncSocket = null;
        }
        String ipAddress = MyApplication.getInstance().getString(R.string.gun_ip);
        state = STATE_CONNECTING;
        asyncServer = new AsyncServer();

        final Cancellable cancelable = asyncServer.connectSocket(ipAddress, TCP_PORT, new ConnectCallback() {
            @Override
            public void onConnectCompleted(Exception ex, AsyncSocket socket) {
                // On failure the state goes back to NONE, and the listener is told on the main
                // thread rather than on the socket thread.
                if (ex != null) {
                    Log.d(TAG, "onConnectCompleted, fail: " + ex.getMessage());
                    state = STATE_NONE;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (connectionListener != null) {
                                connectionListener.onConnectFailed();
                            }
                        }
                    });
                    return;
                }

                Log.d(TAG, "onConnectCompleted, success, isOpen: " + socket.isOpen());
                // Assigned before handleTcpSocket, which reads the asyncSocket field to attach its
                // callbacks.
                asyncSocket = socket;
                state = STATE_CONNECTED;

                handleTcpSocket();

                // Replacing the field makes any ping thread from an earlier connection see
                // pingThread != this and stop.
                pingThread = new PingThread();
                pingThread.start();

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (connectionListener != null) {
                            connectionListener.onConnected();
                        }
                    }
                });
            }
        });

        // Give up on the connection attempt if it has not completed in time
        new Handler().postDelayed( new Runnable() {
            @Override
            public void run() {
                // After 3000 ms, an attempt that has already completed, with success or failure,
                // is left alone. Only a still-pending attempt is cancelled and reported as failed.
                if( cancelable.isDone() == false ) {
                    Log.d(TAG, "TIMEOUT REACHED");
                    cancelable.cancel();
                    state = STATE_NONE;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (connectionListener != null) {
                                connectionListener.onConnectFailed();
                            }
                        }
                    });
                }
            }
        }, 3000 );
    }

    public boolean connected() {
        return state == STATE_CONNECTED;
    }

    public int getState() {
        return state;
    }

    /**
     * Sends "KA" every 30000 ms. State is checked again after the sleep, so no ping goes out once
     * the state has left CONNECTED or a newer connection has started its own ping thread.
     */
    class PingThread extends Thread {
        public PingThread() {
        }

        public void run() {
            // The loop runs only while this thread is the current pingThread and the state is
            // CONNECTED, so close or a reconnect ends it within one sleep.
            while( state == STATE_CONNECTED && pingThread == this ) {
                try {
                    Thread.sleep(30000);
                    if( state == STATE_CONNECTED && pingThread == this ) {
                        sendTcpData(CMD_KEEP_ALIVE);
                        Log.d("GunClient", "Ping command sent");
                    } else
                        break;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public void cancel() {

        }
    }

    private void sendTcpData(String text) {
        // Read once: the close callbacks may clear the field on the socket thread.
        AsyncSocket socket = asyncSocket;
        if (socket == null)
            return;

        // The text is sent as bytes in the platform default charset with no framing added, so the
        // caller must supply the whole command.
        ByteBufferList bb = new ByteBufferList(text.getBytes());
        socket.write( bb );

        String message = "Data sent: " + text;
        Log.i("NIO", message);
    }

    /**
     * The field is not cleared here; the end and closed callbacks clear it. The state is set to
     * NONE straight away, so the ping thread sends nothing more.
     */
    public void close() {
        if (asyncSocket != null) {
            asyncSocket.close();
        }
        state = STATE_NONE;
    }

    /**
     * If no socket is open, sendTcpData returns and the dose is dropped silently, with no error
     * reported.
     */
    public void sendDose(String text) {
        waitForGunResponse = true;
        sendTcpData( text );
    }

    void handleTcpSocket() {
        // The end and closed callbacks both clear the socket and state and then report
        // onConnectionClose on the main thread.
        asyncSocket.setEndCallback(new CompletedCallback() {
            @Override
            public void onCompleted(Exception ex) {
                asyncSocket = null;
                state = STATE_NONE;
                String message = ex != null ? ex.getMessage() : "";
                Log.d(TAG, "On connection end, message: " + message);

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (connectionListener != null) {
                            connectionListener.onConnectionClose();
                        }
                    }
                });
            }
        });
        asyncSocket.setClosedCallback(new CompletedCallback() {
            @Override
            public void onCompleted(Exception ex) {
                String message = ex != null ? ex.getMessage() : "";
                Log.d(TAG, "On connection closed, message: " + message);
                asyncSocket = null;
                state = STATE_NONE;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (connectionListener != null) {
                            connectionListener.onConnectionClose();
                        }
                    }
                });
            }
        });
        asyncSocket.setDataCallback(new DataCallback() {
            @Override
            public void onDataAvailable(DataEmitter emitter, ByteBufferList bb) {
                // Consumes the buffer's contents as a string, so each chunk of data is appended
                // exactly once.
                String text = bb.readString();
                processResponse( text);
            }
        });
    }

    // Buffers incoming data and dispatches each complete <...> framed command
    void processResponse( String text ) {
        Log.d(TAG, "Gun response: " + text );
        AppLog.getInstance().add("Tcp received: " + text);
        // Appending lets a frame split across two reads complete. For example, "<R0" followed by
        // "3>" yields "R03".
        receivedText += text;

        // Example: "<R02><R0" dispatches "R02" and keeps "<R0". Text before a '<' is discarded,
        // a stray '>' in it too.
        while( receivedText.contains( "<" ) && receivedText.indexOf( ">", receivedText.indexOf( "<" ) ) >= 0 ) {
            int start = receivedText.indexOf( "<" );
            int end = receivedText.indexOf( ">", start );
            // For "ab<R04>x", start is 2 and end is 6, giving the command "R04" and leaving "x"
            // buffered.
            final String command = receivedText.substring( start+1, end );
            receivedText = receivedText.substring( end+1);
            // Each command runs on the main thread. The commands are posted with the same 10 ms
            // delay, so they run in the order they arrived.
            new Handler(Looper.getMainLooper()).postDelayed( new Runnable() {
                @Override
                public void run() {
                    processCommand( command );
                }
            }, 10);
        }
    }

    /**
     * Matching is by prefix only, so "R04xyz" still calls onDoseApplied, and any other command is
     * ignored. The listener is read at dispatch time.
     */
    void processCommand( String command ) {
        if( commandListener == null )
            return;

        if( command.startsWith( "R02")) {
            commandListener.onDoseReceived();
        } else if( command.startsWith( "R03") ) {
            commandListener.onOutOfDose();
        } else if( command.startsWith( "R04") ) {
            commandListener.onDoseApplied();
        }
    }

    /**
     * Callbacks arrive on the main thread. Set the listener before connectToGun so the first
     * connect result is not missed.
     */
    public void setConnectionListener(ConnectionListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void setCommandListener(CommandListener commandListener) {
        this.commandListener = commandListener;
    }
}
