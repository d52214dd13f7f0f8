/*
 * Finds a blood pressure device named BP_DEVICE_NAME, either by a Bluetooth LE scan followed by a
 * GATT connection or by the classic bonded list or discovery followed by an RFCOMM socket, and
 * turns its six-byte frames into HealthRecord objects posted to the caller's Handler. Connection
 * progress is kept in mState, and every change is also posted as MESSAGE_STATE_CHANGE through
 * setState. befModel, curModel and isFistScan decide which transport is tried first and allow one
 * fallback to the other. The constructor registers a broadcast receiver that quit removes.
 * startBPMeasurement is called once to connect and again once connected to send the measurement
 * command bytes.
 */
package com.talmelia.measure;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.talmelia.util.ClsUtils;
import com.talmelia.util.ComonLog;
import com.talmelia.util.SharedPreferencesUtil;
import com.talmelia.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.UUID;

/**
 * 血压测量方法类
 *
 */
@SuppressLint("NewApi")
public class BTMeasurement {
	// Client Thread and socket private
	// fields-----------------------------------------------------------------------------------------------------------------------

	/**
	 * 当前类名
	 */
	private static final String TAG = BTMeasurement.class.getSimpleName();

	/**
	 * 上下文对象
	 */
	private Context pCon;
	/**
	 * 主UI传递过来的handler
	 */
	private Handler pHandler;
	/**
	 * is bluetooth 4.0
	 */
	private boolean supportBLE;

	// --------------------------------------------------------bluetooth
	// fields-----------------------------------------------------------------------------------------------------------------

	private static final UUID MY_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/**
	 * GATT client returned by connectGatt in the LE scan callback; startBPMeasurement reuses it
	 * through connect(), and quit closes it and clears it.
	 */
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Static, so it is shared by every instance; it is assigned in initMeasurement and is null
	 * only when the platform reports no adapter.
	 */
	private static BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * A new thread replaces this one each time a classic connection attempt starts; command bytes
	 * for the classic device are written through it.
	 */
	private ConnectedThread mConnectedThread;
	/**
	 * Static RFCOMM socket; any previous socket is closed before a new one is created, and the
	 * thread's finally block closes it again.
	 */
	private static BluetoothSocket mmSocket;
	/**
	 * Set in ConnectedThread.run from mConnectDeviceAdr; the ACTION_FOUND branch reads it to
	 * remove the bond of the device used before.
	 */
	private BluetoothDevice btDevice; // last discovered device

	/**
	 * Created in initMeasurement, so the posted scan timeout runs on the thread that built this
	 * object.
	 */
	private Handler mmHandler;
	/**
	 * Length of one LE scan in milliseconds; 10000 means the timeout runnable in findBleDevice
	 * fires ten seconds after the scan starts.
	 */
	private static long SCAN_PERIOD = 10000;

	/**
	 * 血压计名称
	 */
	public static final String BP_DEVICE_NAME = "YMETECH";

	/**
	 * 之前已经连接过的设备地址
	 */
	private String mConnectDeviceAdr = null;

	// ---------------------------------------------------------arguments
	
	public static final int MESSAGE_STATE_CHANGE = 0x15;
	/**
	 * Sent with obj set to a HealthRecord once a valid frame has been parsed.
	 */
	public static final int MESSAGE_READ = 0x16;
	public static final int MESSAGE_WRITE = 0x17;
	public static final int MESSAGE_DEVICE_NAME = 0x18;
	public static final int MESSAGE_TOAST = 0x19;
	/**
	 * Sent with obj set to the result of Util.getCheckErrorMSG when the frame's fifth byte passes
	 * Util.isCheckError.
	 */
	public static final int MESSAGE_ERROR = 0x1C; // 数据错误

	/**
	 * These values travel as arg1 of MESSAGE_STATE_CHANGE; the value 1 is not used.
	 */
	public static final int STATE_NONE = 0;
	public static final int STATE_CONNECTING = 2;
	public static final int STATE_CONNECTED = 3;

	/**
	 * startBPMeasurement reads this to choose between ignoring the call, starting a connection, or
	 * sending commands.
	 */
	private int mState = STATE_NONE; // 当前蓝牙状态STATE_NONE
	/**
	 * 0 marks a socket attempt to a remembered or bonded address, where a connect failure starts
	 * discovery and no STATE_NONE is posted; 1 marks an attempt that came from discovery, or a
	 * link that was up, where the end of the thread posts STATE_NONE.
	 */
	private int discoveryCount = 1; // 20扫描次数
	/**
	 * Reset to false before a bonded attempt and set true in ACTION_FOUND; the discovery-finished
	 * branch acts only while it is still false.
	 */
	private boolean ifFindDevice = false; // 是否找到设备

	/**
	 * Model loaded from preferences; it chooses the first transport while curModel is still null.
	 */
	private String befModel = null; // 之前的设备型号
	/**
	 * Set to "BPVersion1BLE" or "BPVersion1" when a device is found on that transport; once set it
	 * takes precedence over befModel.
	 */
	private String curModel = null; // 当前连接的设备型号

	/**
	 * Allows exactly one fallback from the first transport to the other; it is cleared on that
	 * fallback, so a second miss ends in STATE_NONE.
	 */
	private boolean isFistScan = true; // 是否第一次扫描

	// ---------------------------------------------------------Bluetooth4 fields
	private BluetoothGattCallback mGattCallback = null; // 蓝牙4.0回调接口

	/**
	 * Looked up after service discovery; if the device lacks it, the connection is dropped.
	 */
	private static final String UUID_SERVICE_YMETECH = "0000fff0-0000-1000-8000-00805f9b34fb";
	private static final String UUID_YMETECH_WRITE = "0000fff2-0000-1000-8000-00805f9b34fb";
	private static final String UUID_YMETECH_READ = "0000fff1-0000-1000-8000-00805f9b34fb";
	/**
	 * Descriptor on the notify characteristic that is written with ENABLE_NOTIFICATION_VALUE.
	 */
	private static final String UUID_YMETECH_Descriptor = "00002902-0000-1000-8000-00805f9b34fb";

	private BluetoothGattService bleGattService;
	/**
	 * Source of the frames handled in onCharacteristicChanged.
	 */
	private BluetoothGattCharacteristic bleNotifyCharacteristic;
	/**
	 * Single-byte commands are written here, both at setup and by startBPMeasurement and
	 * stopBPMeasurement.
	 */
	private BluetoothGattCharacteristic bleWriteCharacteristic;
	private BluetoothGattDescriptor mDescriptor; // 写描述
	/**
	 * Stays null when the device lacks LE support, as does mGattCallback.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback; // 扫描并匹配

	/**
	 * Registered only when an adapter exists; quit unregisters it.
	 */
	private BroadcastReceiver mReceiver; // 广播

	/**
	 * 
	 * @param context
	 *            上下文实例
	 * @param handler
	 *            用于血压的线程处理
	 */
	public BTMeasurement(Context context, Handler handler) {
		this.pCon = context;
		this.pHandler = handler;
		// Registers the receiver, so each instance needs a matching quit.
		initMeasurement();
	}


	/**
	 * 初始化方法
	 */
	public void initMeasurement() {
		// Handler() binds to the calling thread's Looper, so construction must happen on a thread
		// that has one.
		mmHandler = new Handler();
		befModel = SharedPreferencesUtil
				.getBefdeviceModel(pCon);
		ComonLog.i(TAG, "init measurement getBefdeviceModel:" + befModel);
		// A missing or "nonedevice" preference defaults to trying LE first.
		if ("nonedevice".equals(befModel) || befModel == null) {
			befModel = "BPVersion1BLE";
		}

		// -----------------------------------------------------------4.0
		// callback
		if (!pCon.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			// Without LE support, the classic path is forced and the LE callbacks stay null;
			// supportBLE false keeps the discovery handler from calling findBleDevice.
			supportBLE = false;
			befModel= "BPVersion1";
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			Toast.makeText(pCon, "您的设备不支持低功耗蓝牙特性！", Toast.LENGTH_LONG)
					.show();
			ComonLog.i(TAG, "your mobile device dont support BLE feature");
		} else {
			// Bt 4.0 Callback
			final BluetoothManager mBluetoothManager = (BluetoothManager) pCon
					.getSystemService(Context.BLUETOOTH_SERVICE);
			mBluetoothAdapter = mBluetoothManager.getAdapter();
			mGattCallback = new BluetoothGattCallback() {
				@Override
				public void onConnectionStateChange(BluetoothGatt gatt,
						int status, int newState) {
					ComonLog.i(TAG, "Connection State  Change:" + newState);

					if (newState == BluetoothProfile.STATE_CONNECTING) {
						ComonLog.i(TAG, "please wait , connecting");
					} else if (newState == BluetoothProfile.STATE_CONNECTED) {
						ComonLog.i(TAG, "Connected to GATT server.");
						// Service lookup happens in onServicesDiscovered, not here.
						Log.i(TAG, "Attempting to start service discovery:"
								+ gatt.discoverServices());
					} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
						// mBluetoothGatt is kept after a disconnect, so the next
						// startBPMeasurement with curModel "BPVersion1BLE" calls connect() instead
						// of scanning again.
						setState(STATE_NONE);
						ComonLog.i(TAG, "Disconnected from GATT server.");
					}
				}

				@Override
				public void onServicesDiscovered(BluetoothGatt gatt, int status) {
					if (status == BluetoothGatt.GATT_SUCCESS) {
						ComonLog.i(TAG, "get Service 、 Charact  from  GATT ");
						// CONNECTED is posted and "BPVersion1BLE" is saved before the service is
						// checked; a missing service sets STATE_NONE again right after.
						setState(BTMeasurement.STATE_CONNECTED);
						SharedPreferencesUtil.saveBefdeviceModel(
								pCon, "BPVersion1BLE");
						bleGattService = gatt.getService(UUID.fromString(UUID_SERVICE_YMETECH));
						if (bleGattService == null) {
							setState(STATE_NONE);
							gatt.disconnect();
							return;
						}

						// The 50 ms sleeps pause the GATT callback thread between the lookups and
						// writes that follow.
						bleNotifyCharacteristic = bleGattService
								.getCharacteristic(UUID.fromString(UUID_YMETECH_READ));
						try {
							Thread.sleep(50);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						bleWriteCharacteristic = bleGattService
								.getCharacteristic(UUID.fromString(UUID_YMETECH_WRITE));
						try {
							Thread.sleep(50);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}

						mDescriptor = bleNotifyCharacteristic
								.getDescriptor(UUID.fromString(UUID_YMETECH_Descriptor));

						try {
							Thread.sleep(50);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}

						// Integer.parseInt("A", 16) gives 10, so one UINT8 byte 0x0A is written at
						// offset 0.
						bleWriteCharacteristic
								.setValue(
										Integer.parseInt("A", 16),
										BluetoothGattCharacteristic.FORMAT_UINT8,
										0);
						gatt.writeCharacteristic(bleWriteCharacteristic);

						// Android's GATT client handles one request at a time, so this pause gives
						// the characteristic write time to finish before the descriptor write.
						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						// Notifications need both the local flag and the descriptor write; the
						// device then pushes frames to onCharacteristicChanged.
						gatt.setCharacteristicNotification(
								bleNotifyCharacteristic, true);
						mDescriptor
								.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						gatt.writeDescriptor(mDescriptor);
					} else {
						Log.w(TAG, "onServicesDiscovered received: " + status);
					}
				}

				@Override
				public void onCharacteristicWrite(
						BluetoothGatt paramBluetoothGatt,
						BluetoothGattCharacteristic characteristic, int status) {
					ComonLog.i(TAG, "write characteristic success  status:" + status);
				}

				@Override
				public void onCharacteristicChanged(
						BluetoothGatt paramBluetoothGatt,
						BluetoothGattCharacteristic paramBluetoothGattCharacteristic) {

					byte[] values = paramBluetoothGattCharacteristic.getValue();
					ComonLog.i(TAG, "byte[] from device  size:" + values.length);

					// Only six-byte frames are used, and only bytes 2, 3 and 4 are read: for
					// example, a frame with 72 at byte 2 fills pulse_value with whatever
					// Util.bytesToInt returns for that byte.
					if (values == null
							|| values.length != 6) {
						return;
					} else {
						ComonLog.i(TAG,
								" onCharacteristicChanged:return result");

						SimpleDateFormat sDateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						HealthRecord bpmCheckResult = new HealthRecord();
						bpmCheckResult.pulse_value = Util
								.bytesToInt(values[2]);
						bpmCheckResult.sbp_value = Util
								.bytesToInt(values[3]);
						bpmCheckResult.dbp_value = Util
								.bytesToInt(values[4]);
						// The message comes from pHandler, so it is delivered on that handler's
						// thread even though this callback runs elsewhere.
						Message msg = pHandler.obtainMessage();

						// 必须校验数据有效
						if (Util.isCheckError(bpmCheckResult.dbp_value)) {
							// Byte 4 also carries an error code; when Util.isCheckError accepts
							// it, an error text is sent and no record or timestamp is built.
							msg.what = MESSAGE_ERROR;
							msg.obj = Util.getCheckErrorMSG(bpmCheckResult.dbp_value);
						} else {
							// The timestamp is the phone's local time when the frame arrives.
							bpmCheckResult.record_datetime = sDateFormat
									.format(new Date());
							bpmCheckResult.measureType = "0"; //血压测量id为0
							int[] mEvaVal = Util.getBloodPressEvaluation(
									bpmCheckResult.sbp_value,
									bpmCheckResult.dbp_value);
							// Element 0 of the evaluation array goes to indicator and element 2 to
							// evaluation; element 1 is not read here.
							bpmCheckResult.indicator = mEvaVal[0];
							bpmCheckResult.evaluation = mEvaVal[2];
							msg.what = MESSAGE_READ;
							msg.obj = bpmCheckResult;
						}
						pHandler.sendMessage(msg);
					}
				}

				@Override
				public void onDescriptorWrite(BluetoothGatt paramBluetoothGatt,
						BluetoothGattDescriptor paramBluetoothGattDescriptor,
						int paramInt) {
					ComonLog.i(TAG, "write Descriptor success status:"
							+ paramInt);
				}
			};

			mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

				@Override
				public void onLeScan(BluetoothDevice paramBluetoothDevice,
						int paramInt, byte[] paramArrayOfByte) {
					ComonLog.i(TAG, "find a 40device");

					// The name must match case-insensitively, and a device with a null name is
					// skipped, unlike the classic path, which accepts null names.
					if (paramBluetoothDevice != null
							&& (paramBluetoothDevice.getName() != null && paramBluetoothDevice
									.getName().equalsIgnoreCase("YMETECH"))) {
						ComonLog.i(TAG,
								"find kang 40device:,address:"
										+ paramBluetoothDevice.getAddress()
										+ paramBluetoothDevice.getName());
						curModel = "BPVersion1BLE";
						// Scanning stops at the first match; autoConnect false asks for a direct
						// connection, whose result arrives in onConnectionStateChange.
						mBluetoothAdapter.stopLeScan(mLeScanCallback);

						// 4.0 typeGATTclient to conncec Bpdevice
						mBluetoothGatt = paramBluetoothDevice.connectGatt(pCon, false,
								mGattCallback);
					}
				}
			};

			supportBLE = true;
		}

		// With no adapter, only a toast is shown and no receiver is registered.
		if (mBluetoothAdapter == null) {
			// 如果mBluetoothAdapter为空的话，执行到此
			Toast.makeText(pCon, "请确认手机是否支持蓝牙设备", Toast.LENGTH_LONG)
					.show();
		} else {

			// BT 2.0 Receiver
			mReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					String str = intent.getAction();

					// A device with a matching name or no name at all stops discovery and starts a
					// socket attempt.
					if (BluetoothDevice.ACTION_FOUND.equals(str)) {
						// 搜索20

						// 保存搜索到的设备信息
						BluetoothDevice device = intent
								.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						if (device != null) {
							ComonLog.i(TAG,
									"find  a  device name:" + device.getName());
							// 如果等于 YMETECH 或名字为空
							if (device.getName() == null
									|| device.getName().equalsIgnoreCase(
											BP_DEVICE_NAME)) {
								ComonLog.i(TAG, "find  a  kang device name:"
										+ device.getName());

								// 取消发现
								mBluetoothAdapter.cancelDiscovery();
								// 连接设备
								curModel = "BPVersion1";

								// 判断是否是前次连接的蓝牙
								if (discoveryCount == 1
										&& mConnectDeviceAdr != null) {
									// Only when this discovery was not started by a failed bonded
									// attempt (discoveryCount 1) and a different address was used
									// before is the bond of btDevice, the device used before,
									// removed.
									if (!mConnectDeviceAdr.equals(device
											.getAddress())) {
										if (btDevice != null) {
											try {
												ClsUtils.removeBond(
														btDevice.getClass(),
														btDevice);
											} catch (Exception e) {
												ComonLog.i(
														TAG,
														"remove bonded device error:"
																+ e);
											}
										}
									}
								}

								// discoveryCount 1 makes a failure of this attempt end in
								// STATE_NONE; the new address is remembered for later starts.
								ifFindDevice = true;
								discoveryCount = 1;
								mConnectDeviceAdr = device.getAddress();
								ComonLog.i(TAG, "new device address," +
										"mConnectDeviceAdr=" + device.getAddress());
								mConnectedThread = new ConnectedThread();
								mConnectedThread.start();

							}
						}

						// 扫描完成，是否找到 20设备
					} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
							.equals(str)) {

						// cancelDiscovery in the found branch also ends up here, but ifFindDevice
						// is then true, so nothing happens.
						ComonLog.i(TAG, "BT20 discovery finished,"
								+ ifFindDevice + " found device");

						if (ifFindDevice == false) {
							// 是否是刚开启程序搜索设备
							if (isFistScan) {
								// First miss with LE support: if the classic model was already
								// known, the attempt ends; otherwise an LE scan is tried once. For
								// example, befModel "BPVersion1" with no device nearby: discovery
								// finishes, findBleDevice runs ten seconds, isFistScan is now
								// false, so the timeout posts STATE_NONE.
								if (supportBLE) {
									ComonLog.i(TAG, "is fist 20 scan ,then start findBleDevice");
									discoveryCount = 1;
									isFistScan = false;
									if ("BPVersion1".equals(curModel)) {
										setState(STATE_NONE);
									} else {
										findBleDevice();
									}
								} else {
									ComonLog.i(TAG, "system dont support BLE stop scan");
									discoveryCount = 1;
									setState(STATE_NONE);
								}
							} else {
								ComonLog.i(TAG, "two scan not found device set satae none");
								discoveryCount = 1;
								setState(STATE_NONE);
							}

						}
					} else if (BluetoothAdapter.ACTION_STATE_CHANGED
							.equals(str)) {
						// STATE_ON finishes a start that found the adapter off: startBPMeasurement
						// only called enable(), and the same choice of transport is made here,
						// except that LE always rescans instead of calling connect().
						int state = intent.getIntExtra(
								BluetoothAdapter.EXTRA_STATE, -1);
						switch (state) {
						case BluetoothAdapter.STATE_ON:// 蓝牙打开
							ComonLog.i(TAG, "Event： Bluetooth  is ennabled");
							if (curModel == null) {
								if ("BPVersion1BLE".equals(befModel)) {
									ComonLog.i(TAG, "befModel is BPVersion1BLE, findBleDevice");
									findBleDevice();
								} else if ("BPVersion1".equals(befModel)) {
									ComonLog.i(TAG, "befModel is BPVersion1, findBPDevice");
									// A remembered address is tried directly, with discoveryCount
									// 0 so a failure falls back to discovery.
									if (mConnectDeviceAdr == null) {
										findBPDevice();
									} else {
										discoveryCount = 0;
										ifFindDevice = false;
										mConnectedThread = new ConnectedThread();
										mConnectedThread.start();
									}
								}
							} else {
								if ("BPVersion1BLE".equals(curModel)) {
									ComonLog.i(
											TAG,
											"befModel is BPVersion1BLE, findBleDevice");
									findBleDevice();

								} else if ("BPVersion1".equals(curModel)) {
									ComonLog.i(TAG,
											"befModel is BPVersion1, findBPDevice");
									if (mConnectDeviceAdr == null) {
										findBPDevice();
									} else {
										discoveryCount = 0;
										ifFindDevice = false;
										mConnectedThread = new ConnectedThread();
										mConnectedThread.start();
									}
								}
							}
							break;
						default:
							break;
						}
					} else if ("android.bluetooth.device.action.PAIRING_REQUEST"
							.equals(str)) {
						// This local btDevice shadows the field, which is not changed here.
						BluetoothDevice btDevice = intent
								.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

						try {
							// Sets a fixed PIN, bonds and dismisses the pairing prompt through
							// ClsUtils; any exception is ignored.
							ClsUtils.setPin(btDevice.getClass(), btDevice,
									"1234"); // 手机和蓝牙采集器配对
							ClsUtils.createBond(btDevice.getClass(), btDevice);
							ClsUtils.cancelPairingUserInput(btDevice.getClass(),
									btDevice);
						} catch (Exception e) {
						}
					}
				}
			};
			IntentFilter mIntentFilter = new IntentFilter();

			// 自动搜索已经匹配设备并匹配
			mIntentFilter.addAction(BluetoothDevice.ACTION_FOUND);
			// No branch in onReceive handles bond state changes.
			mIntentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
			mIntentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			mIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			mIntentFilter
					.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
			pCon.registerReceiver(mReceiver, mIntentFilter);
		}

	}

	/**
	 * 寻找4.0BLE蓝牙设备
	 */
	public synchronized void findBleDevice() {
		ComonLog.i(TAG, "start findBleDevice()");

		// The timeout is posted before the scan starts and always runs after SCAN_PERIOD, even
		// after a connection; in that case it only stops the scan.
		if (mmHandler == null)
			mmHandler = new Handler();

		// Stops scanning after a pre-defined scan period.
		mmHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ComonLog.i(TAG, SCAN_PERIOD + "seconds after stopLeScan,mState:"
						+ mState);
				mBluetoothAdapter.stopLeScan(mLeScanCallback);
				if (mState != STATE_CONNECTED) {
					if (mState != STATE_CONNECTED && isFistScan) {
						isFistScan = false;
						// When an LE device was found but did not connect, the attempt ends; when
						// none was found, the first miss falls back to the classic search.
						if ("BPVersion1BLE".equals(curModel)) {
							ComonLog.i(TAG, "beacause curModel is BPVersion1BLE,so stop ");
							setState(STATE_NONE);
						} else {
							ComonLog.i(TAG, "fist 40scan no found start 20scan");
							findBPDevice();
						}
					} else {
						ComonLog.i(TAG, "two find no scan device set state none");
						setState(STATE_NONE);
					}

				}
			}

		}, SCAN_PERIOD);

		mBluetoothAdapter.startLeScan(mLeScanCallback);
	}

	/**
	 * 寻找已配对的2.0蓝牙设备，没有则开始搜索
	 */
	public synchronized void findBPDevice() {
		// 寻找 已连接设备
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter
				.getBondedDevices();
		// The first bonded device whose name matches or is null, in the set's iteration order,
		// gives the address.
		if (pairedDevices != null && pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {

				if (device.getName() == null
						|| device.getName().equalsIgnoreCase(BP_DEVICE_NAME)) {
					ComonLog.i(TAG, "find  has  bonded 20device");
					mConnectDeviceAdr = device.getAddress();
					break;
				}
			}
		}

		// mConnectDeviceAdr may also hold an address from an earlier run when no bonded device
		// matches, and that address is then tried.
		if (mConnectDeviceAdr != null) {
			discoveryCount = 0;
			ifFindDevice = false;
			ComonLog.i(TAG, "mConnectDeviceAdr isnt null,connecting ");
			mConnectedThread = new ConnectedThread();
			mConnectedThread.start();
		} else {
			// With no address, discovery runs and the receiver handles ACTION_FOUND and
			// ACTION_DISCOVERY_FINISHED.
			mBluetoothAdapter.startDiscovery();
		}
	}

	/**
	 * 开启血压测量
	 */
	public synchronized void startBPMeasurement() {
		// A call while CONNECTING returns at once; the NONE branch sets CONNECTING first, so
		// repeated taps start only one search.
		if (mState == STATE_CONNECTING) { // 如果是连接状态则不起动后续操作
			return;
		} else if (mState == STATE_NONE) { // 如果是状态为未开启，则开始扫描连接
			ComonLog.i(TAG, "state nones ,startBPMeasurement");
			setState(STATE_CONNECTING);
			if (mBluetoothAdapter != null) {
				if (mBluetoothAdapter != null
						&& !mBluetoothAdapter.isEnabled()) { // 先判断蓝牙是否开启
					ComonLog.i(TAG, "bluetooth off ,to start");
					// enable() is asynchronous; the search continues in the STATE_ON broadcast.
					mBluetoothAdapter.enable();
				} else {
					// Before any device is found, the saved befModel chooses the transport;
					// afterwards curModel does.
					if (curModel == null) {
						if ("BPVersion1BLE".equals(befModel)) {
							ComonLog.i(TAG,
									"befModel is BPVersion1BLE, findBleDevice");
							findBleDevice();
						} else if ("BPVersion1".equals(befModel)) {
							ComonLog.i(TAG,
									"befModel is BPVersion1, findBPDevice");
							if (mConnectDeviceAdr == null) {
								findBPDevice();
							} else {
								discoveryCount = 0;
								ifFindDevice = false;
								mConnectedThread = new ConnectedThread();
								mConnectedThread.start();
							}
						}
					} else {
						if ("BPVersion1BLE".equals(curModel)) {
							if (mBluetoothGatt != null) {
								ComonLog.i(
										TAG,
										"mBluetoothGatt isnt null, Gatt.connect()");
								mBluetoothGatt.connect(); // 尝试连接之前已经连接的设备
							} else {
								ComonLog.i(
										TAG,
										"befModel is BPVersion1BLE, findBleDevice");
								findBleDevice();
							}
						} else if ("BPVersion1".equals(curModel)) {
							ComonLog.i(TAG,
									"befModel is BPVersion1, findBPDevice");
							if (mConnectDeviceAdr == null) {
								findBPDevice();
							} else {
								discoveryCount = 0;
								ifFindDevice = false;
								mConnectedThread = new ConnectedThread();
								mConnectedThread.start();
							}
						}
					}
				}
			}
		} else if (mState == STATE_CONNECTED) {
			ComonLog.i(TAG, "state connected ,startBPMeasurement");

			if ("BPVersion1BLE".equals(curModel)) {
				ComonLog.i(TAG, "curmodel is BPVersion1BLE,send 40 cmd");
				// Connected over LE: 0x0B, a 200 ms pause, then 0x0A, each written as one UINT8 at
				// offset 0.
				bleWriteCharacteristic.setValue(Integer.parseInt("B", 16),
						BluetoothGattCharacteristic.FORMAT_UINT8, 0);
				mBluetoothGatt.writeCharacteristic(bleWriteCharacteristic);

				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				bleWriteCharacteristic.setValue(Integer.parseInt("A", 16),
						BluetoothGattCharacteristic.FORMAT_UINT8, 0);
				mBluetoothGatt.writeCharacteristic(bleWriteCharacteristic);
			}

			// Over the classic link, each hex string is parsed to one byte, so "0B" is 11 and "0A"
			// is 10; with no thread, the state falls back to NONE.
			if ("BPVersion1".equals(curModel)) {
				ComonLog.i(TAG, "curmodel is BPVersion1,send 20 cmd");
				if (mConnectedThread != null) {
					mConnectedThread.write("0B");
					mConnectedThread.write("0A");
				} else {
					setState(STATE_NONE);
				}
			}

		}
	}

	/**
	 * 停止血压测量
	 */
	public synchronized void stopBPMeasurement() {

		// While connected, only the single byte 0x0B is sent and the link stays open.
		if (mState == STATE_CONNECTED) {
			if ("BPVersion1BLE".equals(curModel)) {
				ComonLog.i(TAG, "curModel is BPVersion1BLE send bt40 stop cmd");
				bleWriteCharacteristic.setValue(Integer.parseInt("B", 16),BluetoothGattCharacteristic.FORMAT_UINT8, 0);
				mBluetoothGatt.writeCharacteristic(bleWriteCharacteristic);
			}
			if ("BPVersion1".equals(curModel)) {
				ComonLog.i(TAG, "curModel is BPVersion1 send bt20 stop cmd");
				if (mConnectedThread != null) {
					mConnectedThread.write("0B");
				}
			}
		} else {
			// Not connected: discovery is cancelled and STATE_NONE is posted to the handler, but
			// mState itself is left unchanged.
			if (mBluetoothAdapter != null) {
				if (mBluetoothAdapter.isDiscovering()) {
					mBluetoothAdapter.cancelDiscovery();
				}
			}
			pHandler.obtainMessage(MESSAGE_STATE_CHANGE, STATE_NONE, -1)
			.sendToTarget();
		}
	}

	/**
	 * 退出整个血压测量
	 */
	public synchronized void quit() {
		if (mBluetoothAdapter != null) {
			if (mBluetoothAdapter.isDiscovering()) {
				mBluetoothAdapter.cancelDiscovery();
			}

			// disable() turns Bluetooth off for the whole phone whenever it is on.
			if (mBluetoothAdapter.isEnabled()) {
				mBluetoothAdapter.disable();
			}

			// Clearing mBluetoothGatt makes the next LE start scan again instead of calling
			// connect().
			if (mBluetoothGatt != null) {
				mBluetoothGatt.close();
				mBluetoothGatt = null;
			}

		}
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
		// as when no adapter exists, so the exception is ignored.
		try {
			pCon.unregisterReceiver(mReceiver);
		} catch (Exception e) {
		}
	}

	private synchronized void setState(int state)
	{
		// Every state change is posted as MESSAGE_STATE_CHANGE with arg1 set to the new state and
		// arg2 set to -1; callers include GATT callbacks, the receiver and ConnectedThread.
		mState = state;
		pHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	// ////////////////////////////////////////
	// class private method //
	// ///////////////////
	private class ConnectedThread extends Thread {
		/**
		 * Both are set only after a successful connect; write depends on mmOutStream.
		 */
		private InputStream mmInStream;
		private OutputStream mmOutStream;

		public ConnectedThread() {
		}

		public void run() {
			try {
				ComonLog.i(TAG, " Thread run() starting ");
				// Resolves the remembered address and closes any earlier socket, so one RFCOMM
				// socket is open at a time.
				btDevice = mBluetoothAdapter
						.getRemoteDevice(mConnectDeviceAdr);

				if (mmSocket != null) {
					try {
						mmSocket.close();
						mmSocket = null;
					} catch (IOException e) {
						ComonLog.e(TAG, "close() of connect socket failed"
								+ e);
					}

				}

				// create mmsocket
				mmSocket = btDevice.createRfcommSocketToServiceRecord(MY_UUID);
				ComonLog.i(TAG, " Thread  create mmsocket");

				// connect() blocks this thread until the link is up or an IOException is thrown.
				try {
					// Connect the device through the socket,This will block
					// until it succeeds or throws an exception
					mmSocket.connect();
				} catch (IOException e) {
					ComonLog.e(TAG, "socket connect error:" + e);
					// A failed bonded attempt starts discovery; the rethrown exception reaches the
					// outer catch, and because discoveryCount is still 0, no STATE_NONE is posted,
					// leaving the result to the discovery handler.
					if (discoveryCount == 0) {
						ComonLog.i(TAG,
								"20bondeddevice connect faile, start discovery discoveryCount==0 ");

						// Discovery some device
						mBluetoothAdapter.startDiscovery();
					}

					throw e;
				}

				try {

					ClsUtils.cancelPairingUserInput(btDevice.getClass(),
							btDevice);
				} catch (Exception e) {
				}

				try {
					// getInputStream
					mmInStream = mmSocket.getInputStream();
					mmOutStream = mmSocket.getOutputStream();
					// The same 0x0B then 0x0A pair is sent as soon as the link opens, before
					// CONNECTED is reported.
					mmOutStream.write(Integer.parseInt("0B", 16));
					mmOutStream.write(Integer.parseInt("0A", 16));
					setState(STATE_CONNECTED);
					// Remembers the classic model in memory and in preferences, so later starts
					// skip the LE scan.
					befModel = curModel = "BPVersion1";
					SharedPreferencesUtil
							.saveBefdeviceModel(pCon, "BPVersion1");

					int[] inArr;
					// Frames are taken as consecutive groups of six reads with no marker check;
					// InputStream.read returns 0 to 255, and the loop ends only when a read
					// throws.
					while (true) {
						inArr = new int[6];
						
						for (int i = 0; i < inArr.length; i++) {
								inArr[i] = mmInStream.read();
							
						}
						
						SimpleDateFormat sDateFormat = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						HealthRecord bpmCheckResult = new HealthRecord();
						// Indexes 2, 3 and 4 fill the record directly, without Util.bytesToInt.
						bpmCheckResult.pulse_value = inArr[2];
						bpmCheckResult.sbp_value = inArr[3];
						bpmCheckResult.dbp_value = inArr[4];
						Message msg = pHandler.obtainMessage();

						// 必须校验数据有效
						if (Util.isCheckError(inArr[4])) {
							// As on LE, byte 4 doubles as an error code checked before a record is
							// built.
							msg.what = MESSAGE_ERROR;
							msg.obj = Util.getCheckErrorMSG(inArr[4]);
						} else {
							bpmCheckResult.record_datetime = sDateFormat
									.format(new Date());
							bpmCheckResult.measureType = "0"; //血压测量id为0
							int[] mEvaVal = Util.getBloodPressEvaluation(
									inArr[3], inArr[4]);
							bpmCheckResult.indicator = mEvaVal[0];
							bpmCheckResult.evaluation = mEvaVal[2];
							msg.what = MESSAGE_READ;
							msg.obj = bpmCheckResult;
						}

						pHandler.sendMessage(msg);

					}

				} finally {
					// Reached only after a successful connect, so a dropped link always ends with
					// STATE_NONE in the outer finally.
					discoveryCount = 1;
				}

			} catch (IOException e) {
				ComonLog.e(TAG, " An IOException is thrown from run():" + e);

				e.printStackTrace();
			} catch (Exception e) {
				ComonLog.e(TAG, " An Exception is thrown from run():" + e);

			} finally {
				ComonLog.i(TAG, "run()  finally");
				// The socket is closed on every exit; STATE_NONE is posted only when
				// discoveryCount is 1.
				if (mmSocket != null) {
					try {
						mmSocket.close();
						mmSocket = null;
					} catch (IOException e) {
						ComonLog.e(TAG, "mmSocket close()  IOException:", e);
					}

				}

				// if ie discoveryCount == 1 stop ui now
				if (discoveryCount == 1) {
					// 与服务器没连接上，触发事件
					setState(STATE_NONE);
				}
			}
		}

		// 向蓝牙设备发送指令
		public void write(String message) {
			try {

				// A null stream is turned into an IOException so it takes the same cleanup path as
				// a failed write.
				if (mmOutStream == null) {
					throw new IOException("Out Stream has closed");
				}

				// OutputStream.write sends the low eight bits, so "0A" goes out as the byte 10.
				mmOutStream.write(Integer.parseInt(message, 16));
				mmOutStream.flush();

			} catch (IOException e) {
				// Closing the socket makes the read blocked in run throw and ends that thread;
				// STATE_NONE is then reported.
				mmOutStream = null;
				if (mmSocket != null) {
					try {
						mmSocket.close();
						mmSocket = null;
					} catch (IOException e1) {
						ComonLog.e(TAG,
								"mmSocket  close() of connect socket failed"
										+ e1);
					}
				}
				setState(STATE_NONE);
			}
		}

		/**
		 * Closes the input and output streams, then the shared socket, each null-checked and
		 * cleared after closing.
		 */
		public void cancel() {

			if (mmInStream != null) {
				try {
					mmInStream.close();
					mmInStream = null;
				} catch (IOException e) {
					ComonLog.e(TAG, "close() of InStream failed" + e);
				}
			}
			if (mmOutStream != null) {
				try {
					mmOutStream.close();
					mmOutStream = null;
				} catch (IOException e) {
					ComonLog.e(TAG, "close() of OutStream failed" + e);
				}
			}

			if (mmSocket != null) {
				try {
					mmSocket.close();
					mmSocket = null;
				} catch (IOException e) {
					ComonLog.e(TAG, "close() of connect socket failed" + e);
				}
			}
		}

	}
}
