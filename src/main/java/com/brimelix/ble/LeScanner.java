package com.brimelix.ble;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.brimelix.util.LogTools;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Wraps API differences between Bluetooth LE scanning on Android 4.3 and 5.0
 */
public abstract class LeScanner {
    /**
     * Shared by every instance and set only by createScanner, so the most recently created scanner
     * decides whether setScanType does anything.
     */
    private static final String TAG = LeScanner.class.getSimpleName();
    protected static final String BLE_NAME = "BLE-Lock" ;
    private static boolean isAndroidLDisabled;
    private Timer timer;
    private TimerTask task;

    /**
     * Switched between 0 and 1 by setScanType; the subclasses decide what each value means for a
     * scan.
     */
    protected int mScanType = 0;

    protected final Context mContext;
    protected final MyLeScanCallback mMyLeScanCallback;

    private final HandlerThread mScanThread;
    protected final Handler mScanHandler;

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;

    protected LeScanner(Context context, MyLeScanCallback leScanCallback) {
        this.mContext = context;
        this.mMyLeScanCallback = leScanCallback;
        // One looper thread per scanner; destroy must be called to quit it, or it outlives the
        // scanner.
        mScanThread = new HandlerThread("CycledLeScannerThread");
        mScanThread.start();
        mScanHandler = new Handler(mScanThread.getLooper());
        // Runs before any subclass constructor body, so it may touch only fields of this class.
        initialize();
    }

    public void destroy() {
        mScanThread.quit();
        // A timer exists only after setScanType has run on Lollipop or later.
        if (timer != null && task != null ) {
            timer.cancel();
            task.cancel();
        }
    }

    /**
     * Factory that returns proper API for current version of Android Build.
     */
    public static LeScanner createScanner(Context context, MyLeScanCallback leScanCallback) {
        LeScanner scanner = null;
        // Returns null below API 18, so callers must check the result before use.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            LogTools.e(TAG, "Not supported prior to API 18.");
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            isAndroidLDisabled = false;
            scanner = new LeScannerForJellyBean(context, leScanCallback);
        } else {
            isAndroidLDisabled = true;
            scanner = new LeScannerForLollipop(context, leScanCallback);
        }
        return scanner;
    }

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    public boolean initialize() {
        // The manager is fetched once, but the adapter is fetched again on every call.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mContext.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                LogTools.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            LogTools.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    protected BluetoothAdapter getBluetoothAdapter() {
        return mBluetoothAdapter;
    }

    private BluetoothGatt mBluetoothGatt;
    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Connects to the GATT server hosted on the BLE device.
     *
     * @param device
     *            The destination device.
     * @param callback
     *            Gatt callbcak handler.
     *
     * @see android.bluetooth.BluetoothGattCallback
     *
     * @return Return true if the connection is initiated successfully. The
     *         connection result is reported asynchronously through the
     *         {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     *         callback.
     */
    public boolean connect(final BluetoothDevice device, final BluetoothGattCallback callback) {
        if (mBluetoothAdapter == null) {
            LogTools.e(TAG,
                    "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        if (device == null) {
            LogTools.e(TAG, "Device not found.  Unable to connect.");
            return false;
        }

        // Drops any scan-thread work still queued so it cannot run after the connect request.
        mScanHandler.removeCallbacksAndMessages(null);
        mScanHandler.post(new Runnable() {
            @Override
            public void run() {
                // The connect request passes through the scan thread and then runs connectGatt on
                // the main thread.
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        // mBluetoothGatt is set only when this runs, so the other GATT calls made
                        // right after connect returns may find it null and return without effect.
                        mBluetoothGatt = device.connectGatt(mContext, false, callback);
                        LogTools.e(TAG, "Trying to create a new connection.");
                    }
                });
            }
        });

        // True means only that the request was queued, not that the link is up.
        return true ;
    }

    /**
     * Disconnects an existing connection or cancel a pending connection. The
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)}
     * callback will be invoked when the GATT client has been disconnected.
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            LogTools.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.disconnect();
    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are
     * released properly.
     */
    public void close() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            LogTools.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.close();
        // Cleared so the GATT calls after close return early instead of using the closed handle.
        mBluetoothGatt = null;
    }

    /**
     * Request a read on a given {@code BluetoothGattCharacteristic}. The read
     * result is reported asynchronously through the
     * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param characteristic
     *            The characteristic to read from.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            LogTools.e(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
        LogTools.e(TAG, "mBluetoothGatt readCharacteristic");
    }

    /**
     * Request a write to a given {@code BluetoothGattCharacteristic}. The write
     * result is reported asynchronously through the
     * {@code BluetoothGattCallback#onCharacteristicWrite(android.bluetooth.BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     *
     * @param characteristic
     *            The characteristic to write for.
     */
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            LogTools.e(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.writeCharacteristic(characteristic);
        LogTools.e(TAG, "mBluetoothGatt writeCharacteristic");
    }

    /**
     * Enables or disables notification on a give characteristic.
     *
     * @param characteristic
     *            Characteristic to act on.
     * @param enabled
     *            If true, enable notification. False otherwise.
     */
    public void setCharacteristicNotification(
            BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            LogTools.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
    }

    /**
     * Retrieves a list of supported GATT services on the connected device. This
     * should be invoked only after {@code BluetoothGatt#discoverServices()}
     * completes successfully.
     *
     * @return A {@code List} of supported services.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        return  mBluetoothGatt == null ? null : mBluetoothGatt.getServices();

    }

    public static UUID UUID_BTLOCK_LOCK_SERVICE =
            UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static UUID Read_Target_UUID =
            UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static UUID Write_Target_UUID =
            UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb");

    /*
     * get a characteristic of the lock's gatt service
     */
    public BluetoothGattCharacteristic
             btLockGetCharacteristic(UUID characteristicuuid) {
        BluetoothGattCharacteristic characteristic = null;
        BluetoothGattService serv = null;
        try {
            // Any exception, including a null mBluetoothGatt before connect, leaves serv null and
            // leads to the not-found result.
            serv = mBluetoothGatt.getService(UUID_BTLOCK_LOCK_SERVICE);
        }
        catch (Exception x) {
        }

        if (serv == null) {
            LogTools.e(TAG,  "service not found !") ;
            return null ;
        }

        if (characteristicuuid == null) {

            LogTools.e(TAG, "characteristicuuid  is null!") ;
            return null ;
        }

        // Characteristics are looked up only inside the lock service UUID.
        characteristic = serv.getCharacteristic(characteristicuuid);
        if (characteristic == null) {
            LogTools.w(TAG,  "charateristic not found!");
            return null ;
        }

        return characteristic;
    }


    /*
     * get the characteristic
     * and read it
     */
    public void getCharacteristic(boolean isWriteUUID) {
        BluetoothGattCharacteristic characteristic;
        if (isWriteUUID) {
            characteristic = btLockGetCharacteristic(LeScanner.Write_Target_UUID);
        } else {
            characteristic = btLockGetCharacteristic(LeScanner.Read_Target_UUID);
        }
        if (characteristic != null) {
            // This reads even when the write UUID is chosen; the value arrives in
            // onCharacteristicRead.
            readCharacteristic(characteristic);
        }
    }

    private int legalPasswdLength = 88; //the only accepted command length in bytes
    /*
     * write to the charicteristic
     */
    public boolean setCharacteristicValue(String str) {
        if (str == null) {
            LogTools.e(TAG, "empty action!");
            return false;
        }

        // getBytes uses the default charset and counts bytes, not characters: 88 ASCII characters
        // pass, but one two-byte character makes 89 bytes and is rejected.
        byte[] value = str.getBytes() ;
        LogTools.e(TAG, "value len: " + value.length) ;

        //here, check all commands len, because only legal command len is allowed.
        if (value.length != legalPasswdLength) {
            LogTools.e(TAG,  " size error: " + value.length);
            return false ;
        }

        BluetoothGattCharacteristic characteristic =
                    btLockGetCharacteristic(LeScanner.Write_Target_UUID);

        if(characteristic != null) {
            // The value is stored on the shared characteristic object before the write is queued.
            characteristic.setValue(value);
            writeCharacteristic(characteristic);
        } else {
            return false ;
        }
        // True means the write was handed to writeCharacteristic, which itself returns silently if
        // there is no connection.
        return true ;
    }

    /**
     * Calls the hidden {@code BluetoothGatt#refresh()} through reflection to clear the
     * cached services of the device.
     */
    public boolean refreshDeviceCache(BluetoothGatt gatt){
        // Stays false when gatt is null, when refresh is absent, or when the call throws.
        boolean flag = false ;
        if(gatt != null){
            try {
                BluetoothGatt localBluetoothGatt = gatt;
                Method localMethod =  localBluetoothGatt.getClass().getMethod("refresh");
                if(localMethod != null){
                    flag = (Boolean) localMethod.invoke(localBluetoothGatt);
                }
            }
            catch(Exception localException){
                localException.printStackTrace();
            }
        }
        return flag ;
    }

    public synchronized void startScan() {
        try {
            // From API 23 a scan starts only with coarse or fine location granted; otherwise this
            // returns and nothing happens.
            if (Build.VERSION.SDK_INT < 23 || checkLocationPermission()) {
                startLeScan() ;
            }
        } catch (Exception e) {
            // Exceptions from the platform scan are logged and swallowed, so a failed start is
            // invisible to the caller.
            LogTools.e(TAG, "Internal Android exception scanning for beacons");
        }
    }

    public synchronized void stopScan() {
        stopLeScan();
    }

    protected abstract void startLeScan();

    protected abstract void stopLeScan();

    private boolean checkLocationPermission() {
        return checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                || checkPermission(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private boolean checkPermission(String permission) {
        return mContext.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public synchronized void setScanType() {
        // Only the Lollipop scanner uses the timed switch between scan types.
        if (isAndroidLDisabled) {
            if (timer != null && task != null) {
                // A cancelled Timer cannot schedule again, so a fresh one is created; each call
                // restarts the one-minute window.
                timer.cancel();
                task.cancel();
            }
            timer = new Timer();
            // after one minute fall back to scan type 0 and restart the scan
            task = new TimerTask() {
                // Runs on the Timer's own thread, not on the scan thread or the main thread.
                public void run () {
                    synchronized (LeScanner.this) {
                        mScanType = 0;
                        stopScan() ;
                        startScan() ;
                    }
                }
            };
            // 60000 ms is one minute.
            timer.schedule(task, 60000) ;

            // The scan restarts only when the type actually changes from 0 to 1.
            if (mScanType == 0) {
                mScanType = 1;
                stopScan() ;
                startScan() ;
            }
        }
    }
}
