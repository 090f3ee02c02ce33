// Stand-in for the China Telecom one-click login SDK (not served): Base64 decoding.
package cn.com.chinatelecom.account.api.a;

import android.util.Base64;

public final class c {
    private c() {
    }

    public static byte[] a(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }
}
