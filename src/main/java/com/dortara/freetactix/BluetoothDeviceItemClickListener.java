package com.dortara.freetactix;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * Returns the tapped device's address to the caller as this activity's result.
 */
class BluetoothDeviceItemClickListener implements AdapterView.OnItemClickListener {
    final BluetoothDeviceActivity activity;

    BluetoothDeviceItemClickListener(BluetoothDeviceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
        // Cancel discovery
        activity.bluetoothAdapter.cancelDiscovery();

        // Get the device MAC address, which is the last 17 chars in the View
        String info = ((TextView) v).getText().toString();
        // A colon-separated MAC address is 17 characters, e.g. 00:11:22:33:44:55. A placeholder row
        // ("No devices found") ends with none, and a tap on it chooses nothing.
        String address = info.substring(Math.max(0, info.length() - 17));
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            return;
        }

        // Create the result Intent and include the MAC address
        Intent intent = new Intent();
        intent.putExtra(BluetoothDeviceActivity.EXTRA_DEVICE_ADDRESS, address);

        // Set result and finish this Activity
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
