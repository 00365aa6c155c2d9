package com.dortara.freetactix;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.dortara.freetactix.GameTypes.ConnectionState;
import com.dortara.freetactix.GameTypes.MessageType;

// Dispatches the Bluetooth messages of a multiplayer game; messages that cannot be handled yet
// are posted again after 200 ms.
class BluetoothMessageHandler extends Handler {

    final MultiPlayerGameActivity activity;

    BluetoothMessageHandler(MultiPlayerGameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages that arrive before the game view and its session exist are dropped, not
        // retried.
        if (activity.gameView == null || activity.gameView.gameSession == null) {
            return;
        }
        // Retried with no limit while the session is not ready, and game messages also until the
        // link first comes up. A copy is sent because the original is recycled after dispatch.
        if (!activity.gameView.gameSession.ready || (!(activity.gameView.gameSession.everConnected) && activity.isGameMessage(msg))) {
            activity.handler.sendMessageDelayed(
                    activity.handler.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj), 200L);
        } else {
            // msg.what must be a MessageType ordinal; any other value throws.
            MessageType type = MessageType.values()[msg.what];
            switch (type) {
                case MESSAGE_READ:
                    byte[] obj = (byte[]) msg.obj;
                    // A null payload or an arg1 of 0 is ignored. An arg1 of 5 goes to
                    // onTokenReceived, and any other value to onIntsReceived.
                    if (obj != null && msg.arg1 != 0) {
                        if (msg.arg1 == 5) {
                            activity.onTokenReceived(obj, msg.arg1);
                        } else {
                            activity.onIntsReceived(obj, msg.arg1);
                        }
                    }
                    break;
                case MESSAGE_STATE_CHANGE:
                    // arg1 must be a ConnectionState ordinal. everConnected is only ever set true
                    // here, and a token message goes out on every state change.
                    ConnectionState state = ConnectionState.values()[msg.arg1];
                    if (state == ConnectionState.CONNECTED) {
                        activity.gameView.gameSession.everConnected = true;
                    }
                    activity.gameView.gameSession.setState(state);
                    activity.sendTokenMessage(false);
                    break;
                case MESSAGE_WRITE:
                    activity.gameView.gameSession.clearHistory();
                    activity.gameView.gameSession.awaitingMove = true;
                    break;
                case MESSAGE_TOAST:
                    String msgText = msg.getData().getString("toast");
                    // The reset happens only on this exact text and only while session.everConnected
                    // is true; null or empty text shows no toast.
                    if ("Device connection was lost".equals(msgText) && activity.bluetoothService != null
                            && activity.gameView.gameSession.everConnected) {
                        activity.bluetoothService.reset();
                    }
                    if (msgText != null && !msgText.isEmpty()) {
                        Toast.makeText(activity.getApplicationContext(), msgText, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MESSAGE_NEW_GAME:
                    activity.sendTokenMessage(true);
                    break;
                case MESSAGE_DEVICE_NAME:
                    String deviceName = msg.getData().getString("device_name");
                    Toast.makeText(activity.getApplicationContext(), "Connected to " + deviceName,
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }
}
