// Stand-in for the belrenor ad SDK internals (not served): reads named preference files.
package com.belrenor.storage;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsManager {
    private static final PrefsManager INSTANCE = new PrefsManager();

    public static PrefsManager getInstance() {
        return INSTANCE;
    }

    public SharedPreferences getPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
