package com.brimelix.lockdevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.brimelix.ndk.JNINative;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the BLE door lock (a device), on Robolectric's Bluetooth shadows; test code, because
 * the shadows are on the test class path only. It advertises the name "BLE-Lock", offers service
 * fff0 with the command characteristic fff5 (write and read) and fff1, takes the 88-character unlock
 * command written to fff5, decrypts its 22-character fields with the libhash key (JNINative) and puts
 * its answer on fff5 for the phone's read: "7" (opened) when the phone is authorised on this lock
 * until a time still to come and the command's area code is the lock's, else "8" (user error).
 */
public class BleLock {

    private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    private static final UUID STATE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    private static final UUID COMMAND = UUID.fromString("0000fff5-0000-1000-8000-00805f9b34fb");
    // flags, 16-bit service uuid fff0, complete local name "BLE-Lock"
    private static final byte[] ADVERTISEMENT = {2, 0x01, 0x06, 3, 0x03, (byte) 0xf0, (byte) 0xff,
            9, 0x09, 'B', 'L', 'E', '-', 'L', 'o', 'c', 'k'};

    private final BluetoothDevice mDevice;
    private final String mAreacode;
    private final Map<String, Long> mEndTimes = new HashMap<>();
    private final List<String> mAnswers = new ArrayList<>();

    public BleLock(BluetoothAdapter adapter, String address, String areacode) {
        mAreacode = areacode;
        mDevice = adapter.getRemoteDevice(address);
        shadowOf(mDevice).setName("BLE-Lock");
        shadowOf(mDevice).setGattConnectionInterceptor(this::accept);
    }

    /** Lets the phone with this identity (imei hash) open the lock until endTime (epoch ms). */
    public void authorize(String imeiHash, long endTime) {
        mEndTimes.put(imeiHash, endTime);
    }

    /** The answers given so far, one per unlock command. */
    public List<String> getAnswers() {
        return mAnswers;
    }

    /**
     * Sends one advertisement: the scans running report it now; scans started later report it when
     * they start, as long as the lock stays in range.
     */
    public void advertise(BluetoothAdapter adapter) {
        ScanResult result = new ScanResult(mDevice, ScanRecord.parseFromBytes(ADVERTISEMENT), -60,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(scanner.getActiveScans())) {
            if (scan.scanCallback() != null && scan.scanFilters().stream().anyMatch(f -> f.matches(result))) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    private void accept(BluetoothGatt gatt) {
        final ShadowBluetoothGatt shadowGatt = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(COMMAND,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(STATE,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
        shadowGatt.addDiscoverableService(service);
        final BluetoothGattCallback phone = shadowGatt.getGattCallback();
        // the lock's side of the link: it handles a command before the phone hears the write is done
        shadowGatt.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                phone.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                phone.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                if (COMMAND.equals(characteristic.getUuid())) {
                    String answer = answer(new String(characteristic.getValue()));
                    mAnswers.add(answer);
                    characteristic.setValue(answer);
                }
                phone.onCharacteristicWrite(gatt, characteristic, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
                phone.onCharacteristicRead(gatt, characteristic, value, status);
            }
        });
        // the radio link comes up a moment after the phone asked for it
        new Handler(Looper.getMainLooper()).post(() -> shadowGatt.notifyConnection(mDevice.getAddress()));
    }

    private String answer(String command) {
        if (command.length() != 88) {
            return "8";
        }
        String imeiHash = JNINative.AesDecString(command.substring(0, 22));
        String areacode = JNINative.AesDecString(command.substring(44, 66));
        Long endTime = mEndTimes.get(imeiHash);
        boolean allowed = endTime != null && endTime > System.currentTimeMillis() && mAreacode.equals(areacode);
        return allowed ? "7" : "8";
    }
}
