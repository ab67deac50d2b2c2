package com.brimelix.ble;

import android.bluetooth.BluetoothDevice;

/**
 * A callback used to receive device discovered events during LE scans.
 */
public interface MyLeScanCallback {
    /**
     * Receives one found device with its signal strength and raw scan record.
     */
    void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) ;
}
