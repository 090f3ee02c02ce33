// Stand-in for BluetoothKit (not served): switches Bluetooth on and sends app broadcasts.
package com.inuker.bluetooth.library.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;

import com.inuker.bluetooth.library.BluetoothContext;

public final class BluetoothUtils {

    private BluetoothUtils() {
    }

    /** Asks the adapter to switch on; false when there is none or Android refuses (API 33+ apps). */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static boolean openBluetooth() {
        Context context = BluetoothContext.get();
        BluetoothManager manager = context == null ? null
                : (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) {
            return false;
        }
        try {
            return adapter.isEnabled() || adapter.enable();
        } catch (SecurityException e) {
            return false;
        }
    }

    /** Sends the intent as a broadcast from the application context. */
    public static void sendBroadcast(Intent intent) {
        Context context = BluetoothContext.get();
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }
}
