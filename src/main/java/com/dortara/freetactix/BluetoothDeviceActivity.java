/*
 * Presents a Bluetooth device picker with two lists: bonded devices, filled once in onCreate from
 * the default adapter, and newly discovered devices, which have their own adapter and are fed by a
 * receiver registered for device-found and discovery-finished broadcasts. Both lists share one
 * item click listener, and the scan button gets its own click listener. The receiver is registered
 * in onCreate and unregistered in onDestroy, after any running discovery has been cancelled.
 */
package com.dortara.freetactix;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.Set;

public class BluetoothDeviceActivity extends Activity {
	private ArrayAdapter pairedDevicesAdapter;
	ArrayAdapter newDevicesAdapter;
	BluetoothAdapter bluetoothAdapter;
	private AdapterView.OnItemClickListener deviceClickListener = new BluetoothDeviceItemClickListener(this);
	private final BroadcastReceiver discoveryReceiver = new BluetoothDeviceDiscoveryReceiver(this);
	public static String EXTRA_DEVICE_ADDRESS = "device_address";

	/**
	 * Switches the title to the scanning state and shows the new-devices heading before scanning,
	 * so the screen reports progress while results arrive; a running scan is cancelled first so
	 * that startDiscovery begins a fresh one.
	 */
	final void startDiscovery() {
		// Indicate scanning in the title
		setProgressBarIndeterminateVisibility(true);
		setTitle(R.string.scanning);

		// Turn on sub-title for new devices
		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);

		// If we're already discovering, stop it
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
		bluetoothAdapter.startDiscovery();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_list);
		// Preset to canceled, so finishing without a selection reports RESULT_CANCELED to the
		// caller.
		setResult(Activity.RESULT_CANCELED);

		Button scanButton = (Button) findViewById(R.id.button_scan);
		scanButton.setOnClickListener(new BluetoothDeviceClickListener(this));
		pairedDevicesAdapter = new ArrayAdapter(this, R.layout.device_name);
		newDevicesAdapter = new ArrayAdapter(this, R.layout.device_name);

		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(pairedDevicesAdapter);
		pairedListView.setOnItemClickListener(deviceClickListener);

		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(newDevicesAdapter);
		newDevicesListView.setOnItemClickListener(deviceClickListener);

		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// The same receiver is registered a second time below with another filter, so it gets both
		// the found and the finished actions.
		this.registerReceiver(discoveryReceiver, filter);

		// Register for broadcasts when discovery has finished
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(discoveryReceiver, filter);

		// Get the local Bluetooth adapter
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Get a set of currently paired devices
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

		// If there are paired devices, add each one to the ArrayAdapter
		if (pairedDevices.size() > 0) {
			findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
			for (BluetoothDevice device : pairedDevices) {
				// Each row holds the name and the address on separate lines.
				pairedDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
			}
		} else {
			// With no bonded devices, one placeholder text row is added instead, so the list is
			// never empty; that row still uses the shared click listener.
			String noDevices = getResources().getText(R.string.none_paired).toString();
			pairedDevicesAdapter.add(noDevices);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The adapter is null if onCreate never reached its assignment, or if the device has no
		// Bluetooth adapter.
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}
		// Unregister broadcast listeners
		this.unregisterReceiver(discoveryReceiver);
	}
}
