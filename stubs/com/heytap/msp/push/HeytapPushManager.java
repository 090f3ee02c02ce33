// Stand-in for the OPPO (HeyTap) Push SDK (not served): no register id is issued (no HeyTap push service).
package com.heytap.msp.push;

public final class HeytapPushManager {
    private HeytapPushManager() {
    }

    public static String getRegisterID() {
        return "";
    }
}
