// Stand-in for the U-Push vendor-channel bridges (not served): FCM channel registration; there is no push server, so nothing is registered.
package org.android.agoo.fcm;

import android.content.Context;

public final class FCMRegister {
    private FCMRegister() {
    }

    public static void register(Context context) {
    }
}
