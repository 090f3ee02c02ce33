/*
 * Receives each device a Bluetooth search finds, or a failure code and message.
 */
package com.velleno.p6slite.activity.ble.callback;

import android.bluetooth.BluetoothDevice;

public interface OnBleCallback {
    void onSearchBLEDevice(BluetoothDevice bluetoothDevice);
    void onFailed(int code,String message);
}
