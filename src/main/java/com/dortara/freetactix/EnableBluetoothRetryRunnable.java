/*
 * Polls the activity's Bluetooth adapter through the activity's handler every 200 ms, shows the
 * enable prompt at most once, and starts the service listening once the adapter is on.
 */
package com.dortara.freetactix;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.dortara.freetactix.GameTypes.ConnectionState;
import com.dortara.freetactix.bluetooth.BluetoothService;

/**
 * Asks once for Bluetooth to be turned on, then checks every 200 ms until it is on and starts
 * listening.
 */
class EnableBluetoothRetryRunnable implements Runnable {
	final MultiPlayerGameActivity activity;
	private boolean requested;

	EnableBluetoothRetryRunnable(MultiPlayerGameActivity gameActivity) {
		activity = gameActivity;
	}

	@Override
	public void run() {
		// Returning without reposting is what ends the polling loop.
		if (activity.isFinishing() || activity.bluetoothAdapter == null)
			return;
		if (!activity.bluetoothAdapter.isEnabled()) {
			// The flag belongs to this instance, so a single runnable shows the system prompt only
			// once, however long it keeps polling.
			if (!requested) {
				requested = true;
				activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
						MultiPlayerGameActivity.REQUEST_ENABLE_BT);
			}
			activity.handler.postDelayed(this, 200L);
		} else {
			BluetoothService service = activity.getBluetoothService();
			// start drops any existing link or attempt, so it is called only while the service is
			// idle.
			if (service.getState() == ConnectionState.NONE)
				service.start();
		}
	}
}
