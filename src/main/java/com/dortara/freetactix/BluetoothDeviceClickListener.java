package com.dortara.freetactix;

import android.view.View;

/**
 * Starts discovery, then hides the tapped view so it cannot be tapped again.
 */
class BluetoothDeviceClickListener implements View.OnClickListener {
	final BluetoothDeviceActivity activity;

	BluetoothDeviceClickListener(BluetoothDeviceActivity bluetoothDeviceActivity) {
		activity = bluetoothDeviceActivity;
	}

	@Override
	public void onClick(View arg0) {
		activity.startDiscovery();
		arg0.setVisibility(View.GONE);
	}
}
