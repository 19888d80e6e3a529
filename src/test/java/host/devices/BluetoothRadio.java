package host.devices;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * The host's Bluetooth radio: a discovery finds the paired devices in reach (Devices.bluetooth) and
 * is broadcast as Android does, started, each device found, finished. Robolectric's adapter only
 * notes that it is discovering.
 */
@Implements(BluetoothAdapter.class)
public class BluetoothRadio extends ShadowBluetoothAdapter {
	@Implementation
	@Override
	protected boolean startDiscovery() {
		super.startDiscovery();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
		for (BluetoothDevice device : getBondedDevices()) {
			RuntimeEnvironment.getApplication().sendBroadcast(
					new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		}
		cancelDiscovery();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		return true;
	}
}
