// Stand-in for BluetoothKit (not served): holds the application context the Bluetooth helpers use.
package com.inuker.bluetooth.library;

import android.content.Context;

public final class BluetoothContext {

    private static Context sContext;

    private BluetoothContext() {
    }

    public static void set(Context context) {
        sContext = context;
    }

    public static Context get() {
        return sContext;
    }
}
