// Stand-in for the China Telecom one-click login SDK (not served): its native crypto library is not available, so each call throws.
package cn.com.chinatelecom.account.api;

import android.content.Context;

public final class Helper {
    private Helper() {
    }

    private static UnsupportedOperationException unavailable() {
        return new UnsupportedOperationException("one-click login crypto library not available");
    }

    public static String guulam(Context context, String text) {
        throw unavailable();
    }

    public static String eneulret(String text) {
        throw unavailable();
    }

    public static byte[] dneulret(byte[] data) {
        throw unavailable();
    }
}
