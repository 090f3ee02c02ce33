// Stand-in for BluetoothKit (not served): told when a device connects (16) or disconnects (32).
package com.inuker.bluetooth.library.connect.listener;

public abstract class BleConnectStatusListener {
    public abstract void onConnectStatusChanged(String mac, int status);
}
