/*
 * Runs as a background Android service that scans for BLE devices, connects to one it finds,
 * writes an encrypted payload built from the extras given to onStartCommand, reads back a reply
 * and then drops the link. Scan results reach onLeScan, which stores the device and, when
 * auto-unlock is on and no link is open, calls connectBle. The GATT callback then discovers
 * services, hands the payload to LeScanner and, after a successful write, asks for a read whose
 * reply ends in readData and a disconnect. connectBle arms a five-second timer that calls
 * disconnectBle if the exchange is still open. Local broadcasts switch auto-unlock, request a
 * manual or forced unlock and set the wake interval, while a system receiver starts or stops
 * scanning as the adapter turns on or off.
 */
package com.brimelix.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.brimelix.ble.LeScanner;
import com.brimelix.ble.MyLeScanCallback;
import com.brimelix.data.Encrypt;
import com.brimelix.util.LogTools;

import java.util.Timer;
import java.util.TimerTask;

public class BeaconService extends Service {

	private static final String TAG = BeaconService.class.getSimpleName();

	public static final String ACTION_WAKE_UP_TIME = "com.ble.bluetooth.le.ACTION_WAKE_UP_TIME";// 动作，设置唤醒时间间隔
	public static final String ACTION_UNLOCK = "com.ble.bluetooth.le.ACTION_UNLOCK";// 动作，手动解锁
	public static final String ACTION_UNLOCK_FORCE = "com.ble.bluetooth.le.ACTION_UNLOCK_FORCE";// 动作，强制解锁
	public static final String STATUS_AUTOUNLOCK_TRUE = "com.ble.bluetooth.le.STATUS_AUTOUNLOCK_TRUE";// 动作，开启自动解锁
	public static final String STATUS_AUTOUNLOCK_FALSE = "com.ble.bluetooth.le.STATUS_AUTOUNLOCK_FALSE";// 动作，关闭自动解锁

	public static final int NOTIFY_ID = 110;// 通知id

	private String mNotifyAction;
	private int mNotifyLayoutId;
	private int mNotifySmallIconId;
	private String mImeiHash;
	private String mAreacode;
	/**
	 * Starting at 1 makes the first scan result, with the clock far past it, pass the interval
	 * check in onLeScan.
	 */
	private long mLastOpenTime = 1;// 最后唤醒时间点
	/**
	 * Only ACTION_WAKE_UP_TIME changes this, and only with a positive value.
	 */
	private long mWakeUpTime = 5000L;// 唤醒时间间隔

	private BluetoothDevice bluetoothDevice;
	/**
	 * Set by connectBle once a connect request is accepted and cleared by disconnectBle; the scan
	 * callback and both manual unlock actions refuse to connect while it is true.
	 */
	private boolean isBleConnect;
	private boolean isBleConnectSuccess;
	/**
	 * getBluetoothEncryptData reads this and resets it after using it, so a forced unlock applies
	 * to one payload only.
	 */
	private boolean isUnlockForce;// 是否强制开锁
	private boolean isAutoUnlock;// 是否自动开锁
	/**
	 * Set by the timer task around its disconnectBle call; the GATT, adapter and read paths skip
	 * their own disconnectBle while it is true.
	 */
	private boolean isBroadcastLock;// 定时断开进行中
	/**
	 * Set when disconnectBle closes a link; the next automatic connect in onLeScan first pauses 60
	 * ms and then clears it.
	 */
	private boolean isTimeToSleep;

	private Timer timer;
	private TimerTask task;
	private NotificationManager mNotificationManager;
	private LeScanner mLeScanner;
	private PowerManager.WakeLock wakeLock;
	private PowerManager mPowerManager;
	private SharedPreferences mSharedPreferences;

	/**
	 * 扫描回调
	 */
	private MyLeScanCallback mMyLeScanCallback = new MyLeScanCallback() {
		// The wake lock is taken at most once per interval. Example with 5000 ms and a last open
		// at 10000: a result at 13000 gives 3000 and skips it, while one at 15000 gives 5000,
		// acquires and moves the mark. Math.abs also lets a clock that jumped backwards pass.
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			LogTools.i(TAG, "device" + device.getAddress());
			if (Math.abs(System.currentTimeMillis() - mLastOpenTime) >= mWakeUpTime) {
				wakelock(isAutoUnlock);
				mLastOpenTime = System.currentTimeMillis();
			}
			if (mLeScanner != null) {
				mLeScanner.setScanType();
			}
			bluetoothDevice = device;
			// Only auto-unlock connects from a scan; manual unlock reuses the device stored just
			// above from the latest result.
			if (isAutoUnlock && !isBleConnect) {
				if (isTimeToSleep) {
					try {
						Thread.sleep(60);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					isTimeToSleep = false;
				}
				// If the connect request is refused, no disconnect will follow, so the wake lock
				// taken above is released here.
				if (!connectBle() && wakeLock != null && wakeLock.isHeld()) {
					wakeLock.release();
				}
			}
		}
	};

	/**
	 * 与服务交互的回调
	 */
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		// Status 133 is checked before newState, so even a connected report carrying that status
		// leads to a disconnect. On a normal connect, the 280 ms pause runs on the callback thread
		// before service discovery starts.
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			if (status == 133) {
				LogTools.e(TAG, "Connect Error 133");
				if (!isBroadcastLock) {
					disconnectBle();
				}
			} else if (newState == BluetoothProfile.STATE_CONNECTED) {
				LogTools.e(TAG, "Connected to GATT server.");
				try {
					Thread.sleep(280);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (gatt != null) {
					gatt.discoverServices();
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				LogTools.e(TAG, "Disconnected from GATT server.");
				if (!isBroadcastLock) {
					disconnectBle();
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == 133) {
				LogTools.e(TAG, "Discovered Error 133");
			}
			if (status == BluetoothGatt.GATT_SUCCESS) {
				LogTools.e(TAG, "Services Discovered from GATT server.");
				// The payload is built at discovery time, so the forced-unlock flag is read and
				// cleared once per connection. A null payload goes to LeScanner when
				// onStartCommand has not supplied the IMEI hash or area code.
				String bluetoothEncryptData = getBluetoothEncryptData();
				if (mLeScanner != null) {
					mLeScanner.setCharacteristicValue(bluetoothEncryptData);
				}
			} else {
				LogTools.e(TAG, "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				LogTools.e(TAG, " readCharacteristic success");
				readData(characteristic);
			} else {
				LogTools.e(TAG, "on unknown characteristic read status: " + status);
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			// Only a successful write to LeScanner.Write_Target_UUID leads to
			// getCharacteristic(true), whose result comes back through onCharacteristicRead into
			// readData; any other write only logs.
			if (status == BluetoothGatt.GATT_SUCCESS && characteristic.getUuid().equals(LeScanner.Write_Target_UUID)) {
				LogTools.e(TAG, " writeCharacteristic success");
				if (mLeScanner != null) {
					mLeScanner.getCharacteristic(true);
				}
			} else {
				LogTools.e(TAG, "on unknown characteristic write status: " + status);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			LogTools.e(TAG, " onCharacteristicChanged");
		}
	};

	private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			// A missing extra yields BluetoothAdapter.ERROR, which matches neither case, and the
			// turning-on and turning-off states are ignored as well.
			int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
			switch (blueState) {
			case BluetoothAdapter.STATE_ON:
				LogTools.e(TAG, "STATE_ON");
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (mLeScanner != null) {
					mLeScanner.startScan();
				}
				break;
			case BluetoothAdapter.STATE_OFF:
				LogTools.e(TAG, "STATE_OFF");
				if (mLeScanner != null) {
					mLeScanner.stopScan();
				}
				if (!isBroadcastLock) {
					disconnectBle();
				}
				break;
			}
		}
	};

	/**
	 * 接收广播
	 */
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// commit writes the preference synchronously. Turning auto-unlock on also drops any
			// pending forced flag, and the ongoing notification appears only if onStartCommand has
			// supplied an action and a layout.
			if (STATUS_AUTOUNLOCK_TRUE.equals(action)) {
				isAutoUnlock = true;
				mSharedPreferences.edit().putBoolean("is_auto_unlock", true).commit();
				isUnlockForce = false;
				setNotify();
			} else if (STATUS_AUTOUNLOCK_FALSE.equals(action)) {
				isAutoUnlock = false;
				mSharedPreferences.edit().putBoolean("is_auto_unlock", false).commit();
				// Turning auto-unlock off hides the notification but leaves any open link to its
				// timer.
				mNotificationManager.cancel(NOTIFY_ID);
			} else if (ACTION_UNLOCK.equals(action)) {
				// The manual request uses bluetoothDevice from the last scan result, which
				// disconnectBle sets to null until a new result arrives.
				if (isAutoUnlock) {
					LogTools.e(TAG, "isAutoUnlock true");
				} else if (isBleConnect) {
					LogTools.e(TAG, "isBleConnect true");
				} else {
					isUnlockForce = false;
					boolean result = connectBle();
					if (!result) {
						LogTools.e(TAG, "connectBle result false");
					}
				}
			} else if (ACTION_UNLOCK_FORCE.equals(action)) {
				if (isAutoUnlock) {
					LogTools.e(TAG, "isAutoUnlock true");
				} else if (isBleConnect) {
					LogTools.e(TAG, "isBleConnect true");
				} else {
					isUnlockForce = true;
					boolean result = connectBle();
					if (!result) {
						LogTools.e(TAG, "connectBle result false");
					}
				}
			} else if (ACTION_WAKE_UP_TIME.equals(action)) {
				// The extra is in seconds: 3 gives 3000 ms, and a missing extra gives 2000 ms.
				// Zero or a negative value leaves the interval unchanged.
				long time = intent.getIntExtra("wake_up_time", 2) * 1000;
				if (time > 0) {
					mWakeUpTime = time;
				}
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		LogTools.e(TAG, "BeaconService onCreate");
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Acquiring this lock turns the screen on dimmed. Because it is not reference counted, one
		// release drops it however many times it was acquired.
		wakeLock = mPowerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK,
				"TAG");
		wakeLock.setReferenceCounted(false);
		mLeScanner = LeScanner.createScanner(this, mMyLeScanCallback);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (mGattUpdateReceiver != null) {
			// Registered locally, so only this app's own broadcasts (Configuration) reach it.
			LocalBroadcastManager.getInstance(this).registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		} else {
			LogTools.e(TAG, "GattReceiver is null");
		}
		if (mBluetoothReceiver != null) {
			registerReceiver(mBluetoothReceiver, makeBluetoothIntentFilter());
		} else {
			LogTools.e(TAG, "BluetoothReceiver is null");
		}
		isBleConnect = false;
		isAutoUnlock = mSharedPreferences.getBoolean("is_auto_unlock", false);
		if (isAutoUnlock) {
			setNotify();
		}
		if (mLeScanner != null) {
			mLeScanner.startScan();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogTools.e(TAG, "BeaconService onStartCommand");
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				mNotifyAction = bundle.getString("notify_action");
				// Bundle.getInt gives 0 for a missing key, so a missing layout disables setNotify
				// and a missing icon falls back to the application icon.
				mNotifyLayoutId = bundle.getInt("notify_layout_id");
				mNotifySmallIconId = bundle.getInt("notify_small_icon_id");
				mImeiHash = bundle.getString("imei_hash");
				mAreacode = bundle.getString("areacode");
				LogTools.e(
						TAG,
						"mNotifyAction" + mNotifyAction + "mNotifyLayoutId" + mNotifyLayoutId + "mNotifySmallIconId"
								+ mNotifySmallIconId + "mAreacode" + mAreacode);
			}
		}
		return START_REDELIVER_INTENT;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound.
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Scanning stops before disconnectBle, so a late scan result cannot start a new connection
		// during teardown.
		if (mLeScanner != null) {
			mLeScanner.stopScan();
			mLeScanner.destroy();
		}

		disconnectBle();

		if (mGattUpdateReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(mGattUpdateReceiver);
		} else {
			LogTools.e(TAG, "GattReceiver is null when app destroy");
		}
		if (mBluetoothReceiver != null) {
			unregisterReceiver(mBluetoothReceiver);
		} else {
			LogTools.e(TAG, "BluetoothReceiver is null when app destroy");
		}
		mNotificationManager.cancel(NOTIFY_ID);
		LogTools.e(TAG, "BeaconService onDestory");
	}

	private static IntentFilter makeGattUpdateIntentFilter() {

		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(STATUS_AUTOUNLOCK_TRUE);
		intentFilter.addAction(STATUS_AUTOUNLOCK_FALSE);
		intentFilter.addAction(ACTION_UNLOCK);
		intentFilter.addAction(ACTION_UNLOCK_FORCE);
		intentFilter.addAction(ACTION_WAKE_UP_TIME);
		return intentFilter;
	}

	private static IntentFilter makeBluetoothIntentFilter() {

		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		return intentFilter;
	}

	/**
	 * 连接，并在5秒后定时断开
	 */
	private boolean connectBle() {
		// Returns false when there is no scanner or the connect request is refused. Otherwise it
		// marks the link open and replaces any earlier timer with one that calls disconnectBle
		// after 5000 ms, so an accepted link is closed by then unless it ended sooner.
		if (mLeScanner != null) {
			boolean result = mLeScanner.connect(bluetoothDevice, mGattCallback);
			if (!result) {
				LogTools.e(TAG, "Connect request result false");
				return false;
			}
			isBleConnect = true;
			if (timer != null && task != null) {
				timer.cancel();
				task.cancel();
				isBroadcastLock = false;
			}
			// A fresh Timer is needed because a cancelled java.util.Timer cannot schedule further
			// tasks.
			timer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {
					LogTools.e(TAG, "TimerTask on");
					isBroadcastLock = true;
					disconnectBle();
					isBroadcastLock = false;
				}
			};
			timer.schedule(task, 5 * 1000);
		} else {
			LogTools.e(TAG, "mLeScanner is null");
			return false;
		}
		return true;
	}

	/**
	 * The reply is decoded with the platform default charset. "7" is logged as success, "8" as a
	 * user error and anything else as a failure. Any non-empty reply ends the link unless the
	 * timer is already disconnecting; an empty or null reply leaves the link to the timer.
	 */
	private void readData(BluetoothGattCharacteristic characteristic) {
		byte[] data = characteristic.getValue();
		if (data != null && data.length > 0) {
			String data_str = new String(data);
			if (data_str.equals("7")) {
				LogTools.e(TAG, "write success...");
			} else if (data_str.equals("8")) {
				LogTools.e(TAG, "user error...");
			} else {
				LogTools.e(TAG, "null or fail..." + data_str);
			}
			if (!isBroadcastLock) {
				disconnectBle();
			}
		}
	}

	/**
	 * Synchronized because the timer thread, GATT callbacks and receivers all reach it. It cancels
	 * the timer, closes the link only if one was open, clears the connection state and releases
	 * the wake lock. Clearing bluetoothDevice makes the next connect depend on a fresh scan
	 * result.
	 */
	private synchronized void disconnectBle() {
		if (timer != null && task != null) {
			timer.cancel();
			task.cancel();
			isBroadcastLock = false;
		}
		if (isBleConnect && mLeScanner != null) {
			mLeScanner.close();
			isTimeToSleep = true;
		}
		isBleConnect = false;
		bluetoothDevice = null;
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	/**
	 * Acquires with no timeout and only when the flag is true and the lock is not held; release
	 * comes from disconnectBle or the failed-connect path in onLeScan.
	 */
	private void wakelock(boolean isAutoWake) {
		if (isAutoWake) {
			if (wakeLock != null) {
				if (!wakeLock.isHeld()) {
					wakeLock.acquire();
				}
			}
		}
	}

	private void setNotify() {
		// Needs both an action and a layout. The notification uses the custom layout,
		// FLAG_ONGOING_EVENT keeps it in place, and tapping it starts an activity matching the
		// action in the DEFAULT category.
		if (mNotifyAction != null && mNotifyLayoutId != 0) {
			Intent intent = new Intent();
			intent.setAction(mNotifyAction);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
			RemoteViews remoteView = new RemoteViews(getPackageName(), mNotifyLayoutId);
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this) //
					.setSmallIcon(mNotifySmallIconId > 0 ? mNotifySmallIconId : getApplicationInfo().icon)//
					.setAutoCancel(false);
			Notification notification = mBuilder.build();
			notification.contentView = remoteView;
			notification.contentIntent = pendingIntent;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			mNotificationManager.notify(NOTIFY_ID, notification);
		}
	}

	/**
	 * Returns null if the IMEI hash or area code is missing. Otherwise it joins four separately
	 * encrypted parts in this order: IMEI hash, flag ("01" when forced, else "00"), area code,
	 * then "0000".
	 */
	private String getBluetoothEncryptData() {
		String bluetoothEncryptData;
		if (mImeiHash == null || mAreacode == null) {
			LogTools.e(TAG, "imeiHash or areacode is null");
			return null;
		} else {
			String pwd;// 强制开锁标志
			String reserver1 = "0000";
			if (isUnlockForce) {
				pwd = "01";
				isUnlockForce = false;
			} else {
				pwd = "00";
			}
			String encryedRow1 = Encrypt.encryptHandleWithString(mImeiHash);
			String encryedRow2 = Encrypt.encryptHandleWithString(pwd);
			String encryedRow3 = Encrypt.encryptHandleWithString(mAreacode);
			String encryedRow4 = Encrypt.encryptHandleWithString(reserver1);
			bluetoothEncryptData = encryedRow1 + encryedRow2 + encryedRow3 + encryedRow4;
			LogTools.e(TAG, "bluetoothEncryptData created");
		}

		return bluetoothEncryptData;
	}
}
