package cn.com.chinatelecom.account.a;

import android.content.Context;

/**
 * Keeps the one pending log batch (an encoded string) that c writes back when an upload is not
 * acknowledged. An empty string clears it.
 */
public class b_2 {
    private static final String FILE = "ct_account_api_sdk";
    private static final String KEY = "key_c_l_c";

    public static String a(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(KEY, "");
    }

    public static void a(Context context, String value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(KEY, value == null ? "" : value).commit();
    }
}
