// Stands in for the "YMETECH" Bluetooth blood-pressure monitor (BLE service fff0): played through Robolectric's
// Bluetooth shadows, it advertises until the app connects, and answers the start command (0x0A written to fff2)
// by notifying fff1 with a 6-byte frame: [2] pulse, [3] systolic, [4] diastolic. It advertises again once the app has
// closed its link; and, as the phone would, it tells the app when the app has switched Bluetooth on or off.
package com.talmelia.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

public class BpMonitor {

	private static final int ADVERTISING_INTERVAL = 1000;
	private static final int MEASURING_TIME = 5000;
	private static final byte START = 0x0A;

	private final BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:15:83:00:4A:2C");
	private final BluetoothGattService service = new BluetoothGattService(uuid("fff0"),
			BluetoothGattService.SERVICE_TYPE_PRIMARY);
	private final BluetoothGattCharacteristic result = new BluetoothGattCharacteristic(uuid("fff1"),
			BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
	private final BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(uuid("fff2"),
			BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
	private final BluetoothGattDescriptor notifySwitch = new BluetoothGattDescriptor(uuid("2902"),
			BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
	private final Handler air = new Handler(Looper.getMainLooper());
	private final byte[] frame;
	private BluetoothGatt link;
	private BluetoothGattCallback app;
	private boolean bluetoothOn = true;

	private final Runnable advertise = new Runnable() {
		@Override
		public void run() {
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			if (adapter.isEnabled() != bluetoothOn) {
				bluetoothOn = adapter.isEnabled();
				RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
						.putExtra(BluetoothAdapter.EXTRA_STATE, bluetoothOn ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
			}
			if (link != null && shadowOf(link).isClosed())
				link = null;
			for (BluetoothAdapter.LeScanCallback scan : new ArrayList<BluetoothAdapter.LeScanCallback>(
					shadowOf(adapter).getLeScanCallbacks())) {
				if (link == null)
					scan.onLeScan(device, -60, new byte[0]);
			}
			air.postDelayed(this, ADVERTISING_INTERVAL);
		}
	};

	private final Runnable measure = new Runnable() {
		@Override
		public void run() {
			if (Arrays.equals(notifySwitch.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
				result.setValue(frame);
				app.onCharacteristicChanged(link, result, frame);
			}
		}
	};

	/** Switches the monitor on near a phone with Bluetooth LE turned on; each measurement gives these values. */
	public static void install(int sbp, int dbp, int pulse) {
		new BpMonitor(new byte[] { 0, 0, (byte) pulse, (byte) sbp, (byte) dbp, 0 });
	}

	private BpMonitor(byte[] frame) {
		this.frame = frame;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(device).setName("YMETECH");
		notifySwitch.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		result.addDescriptor(notifySwitch);
		service.addCharacteristic(result);
		service.addCharacteristic(command);
		shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt gatt) {
				accept(gatt);
			}
		});
		air.post(advertise);
	}

	private void accept(BluetoothGatt gatt) {
		ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
		link = gatt;
		app = shadowGatt.getGattCallback();
		shadowGatt.addDiscoverableService(service);
		shadowGatt.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
				app.onConnectionStateChange(gatt, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				app.onServicesDiscovered(gatt, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
				app.onDescriptorWrite(gatt, descriptor, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
					int status) {
				app.onCharacteristicWrite(gatt, characteristic, status);
				air.removeCallbacks(measure);
				if (characteristic.getValue()[0] == START) {
					air.postDelayed(measure, MEASURING_TIME);
				}
			}
		});
		air.post(new Runnable() {
			@Override
			public void run() {
				shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS,
						BluetoothProfile.STATE_CONNECTED);
			}
		});
	}

	private static UUID uuid(String shortId) {
		return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
	}
}
