// Stand-in for the China Telecom one-click login SDK (not served): int settings in the SDK's preference file.
package cn.com.chinatelecom.account.api.d;

import android.content.Context;

public final class c {
    private static final String FILE = "ct_account_api_sdk";

    private c() {
    }

    public static void a(Context context, String key, int value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    public static int b(Context context, String key, int defaultValue) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }
}
