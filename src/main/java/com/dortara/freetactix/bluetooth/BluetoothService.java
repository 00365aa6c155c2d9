/*
 * Runs one Bluetooth RFCOMM link as a state machine of NONE, LISTEN, CONNECTING and CONNECTED,
 * with at most one thread of each kind. start launches the listening thread and connect launches
 * the dialing thread. Whichever gets a socket first calls connected, which stops the others and
 * starts the reading thread. Field changes happen under the service's monitor, and every event
 * goes to the Handler keyed by a MessageType ordinal.
 */
package com.dortara.freetactix.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dortara.freetactix.GameTypes.ConnectionState;
import com.dortara.freetactix.GameTypes.MessageType;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Links two phones over Bluetooth RFCOMM: one thread listens for an incoming connection, one
 * connects to a device, and one reads from and writes to the connected socket. Every event reaches
 * the game through the Handler as a MessageType ordinal.
 */
public class BluetoothService {
    private static final String NAME = "TwoPlayerGame";
    /**
     * Both phones must use the same name and UUID, since the dialing side looks up this UUID in
     * the remote service record.
     */
    private static final UUID SERVICE_UUID = UUID.fromString("6f1c2a4e-93b7-4d0a-8e25-3c7d9b41f0a2");

    private final BluetoothAdapter adapter;
    private final Handler handler;
    private AcceptThread acceptThread;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    /**
     * Read and written only under the monitor; the threads check it through getState.
     */
    private ConnectionState state;

    public BluetoothService(Context context, Handler handler) {
        adapter = BluetoothAdapter.getDefaultAdapter();
        state = ConnectionState.NONE;
        this.handler = handler;
    }

    // The state is stored before it is reported, so a reader of getState sees it first.
    private synchronized void setState(ConnectionState state) {
        this.state = state;
        // arg1 carries the new ConnectionState ordinal; arg2 is unused and set to -1.
        handler.obtainMessage(MessageType.MESSAGE_STATE_CHANGE.ordinal(), state.ordinal(), -1).sendToTarget();
    }

    public synchronized ConnectionState getState() {
        return state;
    }

    /**
     * Drops any connection or attempt and listens for an incoming one.
     */
    public synchronized void start() {
        cancelConnect();
        cancelConnected();
        // An existing accept thread is kept, so calling start again while listening opens no
        // second server socket.
        if (acceptThread == null) {
            acceptThread = new AcceptThread();
            acceptThread.start();
        }
        setState(ConnectionState.LISTEN);
    }

    public synchronized void connect(BluetoothDevice device) {
        // The accept thread keeps running while dialing, which is why AcceptThread also accepts in
        // the CONNECTING state.
        cancelConnect();
        cancelConnected();
        connectThread = new ConnectThread(device);
        connectThread.start();
        setState(ConnectionState.CONNECTING);
    }

    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        cancelConnect();
        cancelConnected();
        // Listening stops here too, since only one link is kept; the socket passed in belongs to
        // no cancelled thread, so it stays open.
        cancelAccept();
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();

        // The device name is posted before the CONNECTED change, and both go to the same queue in
        // order, so the receiver has the name when it learns of the link.
        Message msg = handler.obtainMessage(MessageType.MESSAGE_DEVICE_NAME.ordinal());
        Bundle bundle = new Bundle();
        bundle.putString("device_name", device.getName());
        msg.setData(bundle);
        handler.sendMessage(msg);

        setState(ConnectionState.CONNECTED);
    }

    public synchronized void stop() {
        cancelConnect();
        cancelConnected();
        cancelAccept();
        setState(ConnectionState.NONE);
    }

    /**
     * stop and start run as two separately locked steps, so listeners see NONE and then LISTEN.
     */
    public void reset() {
        stop();
        start();
    }

    /**
     * Throws when there is no connection or the stream fails; on success the bytes are reported
     * under the given message type.
     */
    public void write(byte[] out, int type) throws IOException {
        ConnectedThread connection;
        // Only the thread reference is taken under the lock; the blocking write runs outside it,
        // so a slow write does not hold up state changes.
        synchronized (this) {
            if (state != ConnectionState.CONNECTED || connectedThread == null)
                throw new IOException("Not connected");
            connection = connectedThread;
        }
        connection.socket.getOutputStream().write(out);
        // The message carries the caller's array itself, so the caller must not reuse it before
        // the handler has read it.
        handler.obtainMessage(type, -1, -1, out).sendToTarget();
    }

    private void sendToast(String text) {
        Message msg = handler.obtainMessage(MessageType.MESSAGE_TOAST.ordinal());
        Bundle bundle = new Bundle();
        bundle.putString("toast", text);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private void connectionFailed() {
        sendToast("Unable to connect device");
        // A failed dial falls back to listening, so the phone can still be reached.
        start();
    }

    private void connectionLost() {
        sendToast("Device connection was lost");
        // A lost link only drops to NONE; listening resumes only after another start call.
        setState(ConnectionState.NONE);
    }

    private void cancelAccept() {
        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }
    }

    private void cancelConnect() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
    }

    private void cancelConnected() {
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    private class AcceptThread extends Thread {
        /**
         * Stays null if the listening socket could not be opened; run then returns at once,
         * although start has already reported LISTEN.
         */
        private BluetoothServerSocket serverSocket;
        private volatile boolean cancelled;

        AcceptThread() {
            setName("AcceptThread");
            try {
                serverSocket = adapter.listenUsingRfcommWithServiceRecord(NAME, SERVICE_UUID);
            } catch (IOException e) {
            }
        }

        @Override
        public void run() {
            while (serverSocket != null && !cancelled
                    && BluetoothService.this.getState() != ConnectionState.CONNECTED) {
                BluetoothSocket socket;
                try {
                    // Blocks until a peer connects; cancel closes the server socket, which makes
                    // accept throw and ends the loop.
                    socket = serverSocket.accept();
                } catch (IOException e) {
                    break;
                }
                // The state is checked again under the monitor so that only one of the accept and
                // dial paths wins; a socket that arrives after the other path won, or after
                // cancel, is closed.
                synchronized (BluetoothService.this) {
                    if (!cancelled && (BluetoothService.this.getState() == ConnectionState.LISTEN
                            || BluetoothService.this.getState() == ConnectionState.CONNECTING)) {
                        // connected cancels this thread, so the loop ends at its next check.
                        connected(socket, socket.getRemoteDevice());
                    } else {
                        closeQuietly(socket);
                    }
                }
            }
        }

        void cancel() {
            cancelled = true;
            try {
                if (serverSocket != null)
                    serverSocket.close();
            } catch (IOException e) {
            }
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        private BluetoothSocket socket;
        private volatile boolean cancelled;

        ConnectThread(BluetoothDevice device) {
            setName("ConnectThread");
            this.device = device;
            try {
                // A failure here leaves socket null, which run treats as a failed connection.
                socket = device.createRfcommSocketToServiceRecord(SERVICE_UUID);
            } catch (IOException e) {
            }
        }

        @Override
        public void run() {
            // Discovery slows a connection down, so it is stopped first.
            adapter.cancelDiscovery();
            try {
                if (socket == null)
                    throw new IOException("No socket");
                // Blocks until the link is made or fails; cancel closes the socket, which makes
                // connect throw.
                socket.connect();
            } catch (IOException e) {
                closeQuietly(socket);
                // A failure caused by cancel is not reported, so a deliberate cancel does not show
                // a toast or restart listening.
                if (!cancelled)
                    connectionFailed();
                return;
            }
            synchronized (BluetoothService.this) {
                // Checked again under the monitor because cancel may have run after connect
                // returned.
                if (cancelled) {
                    closeQuietly(socket);
                    return;
                }
                // Cleared before connected runs, because connected calls cancelConnect, which
                // would otherwise close this newly connected socket.
                connectThread = null;
                connected(socket, device);
            }
        }

        void cancel() {
            cancelled = true;
            closeQuietly(socket);
        }
    }

    private class ConnectedThread extends Thread {
        final BluetoothSocket socket;
        private volatile boolean cancelled;

        ConnectedThread(BluetoothSocket socket) {
            setName("ConnectedThread");
            this.socket = socket;
        }

        @Override
        public void run() {
            // Each read returns at most 1024 bytes, and reads need not line up with the peer's
            // writes: one write may arrive as several MESSAGE_READ messages, and several writes
            // may arrive as one.
            byte[] buffer = new byte[1024];
            try {
                InputStream in = socket.getInputStream();
                while (true) {
                    int bytes = in.read(buffer);
                    if (bytes < 0)
                        throw new IOException("End of stream");
                    // A copy, since the buffer is reused by the next read.
                    handler.obtainMessage(MessageType.MESSAGE_READ.ordinal(), bytes, -1,
                            Arrays.copyOf(buffer, bytes)).sendToTarget();
                }
            } catch (IOException e) {
                // A read error that follows cancel is expected and is not reported as a lost link.
                if (!cancelled)
                    connectionLost();
            }
        }

        void cancel() {
            cancelled = true;
            closeQuietly(socket);
        }
    }

    private static void closeQuietly(BluetoothSocket socket) {
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
        }
    }
}
