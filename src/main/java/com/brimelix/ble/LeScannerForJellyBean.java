/*
 * Adapts the pre-Lollipop BluetoothAdapter scan API to LeScanner. One LeScanCallback instance is
 * used for both start and stop, so stopLeScan can tell the adapter which scan to end. Results are
 * filtered by name here because this API offers no name filter.
 */
package com.brimelix.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

/**
 * LE scanning through BluetoothAdapter.startLeScan (Android 4.3 and 4.4); passes on only the lock's
 * devices.
 */
class LeScannerForJellyBean extends LeScanner {

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Comparing with BLE_NAME.equals also copes with devices that report a null name,
            // which are dropped.
            if (BLE_NAME.equals(device.getName())) {
                mMyLeScanCallback.onLeScan(device, rssi, scanRecord);
            }
        }
    };

    LeScannerForJellyBean(Context context, MyLeScanCallback leScanCallback) {
        super(context, leScanCallback);
    }

    @Override
    protected void startLeScan() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        // Without an adapter, no scan starts and no error is reported.
        if (adapter != null) {
            adapter.startLeScan(mLeScanCallback);
        }
    }

    @Override
    protected void stopLeScan() {
        BluetoothAdapter adapter = getBluetoothAdapter();
        if (adapter != null) {
            adapter.stopLeScan(mLeScanCallback);
        }
    }
}
