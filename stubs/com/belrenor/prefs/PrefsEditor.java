// Stand-in for the belrenor ad SDK internals (not served): string values in one SharedPreferences file.
package com.belrenor.prefs;

import android.content.SharedPreferences;

public class PrefsEditor {
    private final SharedPreferences prefs;

    PrefsEditor(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** Stores the value; the type code says how it was given and is not needed here. */
    public void put(String key, String value, int type) {
        prefs.edit().putString(key, value).commit();
    }

    public Object get(String defaultValue, String key) {
        Object value = prefs.getAll().get(key);
        return value != null ? value : defaultValue;
    }

    public boolean contains(String key) {
        return prefs.contains(key);
    }

    public void remove(String key) {
        prefs.edit().remove(key).commit();
    }
}
