/*
 * Uses one ScanCallback instance for startScan and stopScan, since the scanner identifies a scan
 * by its callback. The name filter runs in the system, so onScanResult forwards every result
 * without checking. Both methods are synchronized on this instance, so a start and a stop cannot
 * interleave.
 */
package com.brimelix.ble;

import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * LE scanning through BluetoothLeScanner (Android 5.0 and later), filtered by the lock's name; scan
 * type 1 scans at low latency, 0 in balanced mode.
 */
class LeScannerForLollipop extends LeScanner {

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // A result may lack a scan record; the callback then receives null instead of bytes.
            mMyLeScanCallback.onLeScan(result.getDevice(), result.getRssi(),
                    result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
        }
    };

    LeScannerForLollipop(Context context, MyLeScanCallback leScanCallback) {
        super(context, leScanCallback);
    }

    private BluetoothLeScanner getScanner() {
        // null while Bluetooth is off
        return getBluetoothAdapter() == null ? null : getBluetoothAdapter().getBluetoothLeScanner();
    }

    @Override
    protected synchronized void startLeScan() {
        BluetoothLeScanner scanner = getScanner();
        // With Bluetooth off there is no scanner, so the method returns without scanning or
        // reporting anything.
        if (scanner == null) {
            return;
        }
        List<ScanFilter> filters = Collections.singletonList(new ScanFilter.Builder().setDeviceName(BLE_NAME).build());
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(mScanType == 1 ? ScanSettings.SCAN_MODE_LOW_LATENCY : ScanSettings.SCAN_MODE_BALANCED)
                .build();
        scanner.startScan(filters, settings, mScanCallback);
    }

    @Override
    protected synchronized void stopLeScan() {
        BluetoothLeScanner scanner = getScanner();
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
        }
    }
}
