// Stand-in for the belrenor ad SDK internals (not served): long values in named preference files.
package com.belrenor.z3;

import android.content.Context;

public final class PrefsStore {
    private PrefsStore() {
    }

    public static long getLong(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getLong(key, 0L);
    }

    public static void putLong(Context context, String file, String key, long value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }
}
