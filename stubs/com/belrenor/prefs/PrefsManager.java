// Stand-in for the belrenor ad SDK internals (not served): opens named preference files for editing.
package com.belrenor.prefs;

import android.content.Context;

public final class PrefsManager {
    private static final PrefsManager INSTANCE = new PrefsManager();

    public static PrefsManager getInstance() {
        return INSTANCE;
    }

    public PrefsEditor open(Context context, String name, int mode) {
        return new PrefsEditor(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }
}
