/*
 * Fills the device-picker screen from Bluetooth discovery broadcasts. Each found device that is
 * not yet paired is added to the activity's new-devices list as its name, a newline, then its
 * address. When discovery ends, the progress indicator stops and the title resets. If no row was
 * added, a "none found" row is added instead.
 */
package com.dortara.freetactix;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BluetoothDeviceDiscoveryReceiver extends BroadcastReceiver {

    final BluetoothDeviceActivity activity;

    BluetoothDeviceDiscoveryReceiver(BluetoothDeviceActivity activity) {
        this.activity = activity;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // When discovery finds a device
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // Get the BluetoothDevice object from the Intent
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Skip devices that are already paired
            if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                // The address goes last because the item click listener reads a row's last 17
                // characters as the MAC. A device without a name shows as "null" here, since
                // string concatenation turns null into that text.
                activity.newDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
            }
            // When discovery is finished, change the Activity title
        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            activity.setProgressBarIndeterminateVisibility(false);
            activity.setTitle(R.string.title_select_device);
            // The placeholder added below has no address at its end, so the click listener rejects
            // a tap on it.
            if (activity.newDevicesAdapter.getCount() == 0) {
                String noDevices = activity.getResources().getText(R.string.none_found).toString();
                activity.newDevicesAdapter.add(noDevices);
            }
        }
    }
}
