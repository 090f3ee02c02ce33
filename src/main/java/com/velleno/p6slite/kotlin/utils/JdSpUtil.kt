package com.velleno.p6slite.kotlin.utils

import android.content.Context
import android.preference.PreferenceManager

/**
 * Reads values kept in the app's default preferences file.
 */
object JdSpUtil {

    /**
     * Returns null when the key was never stored.
     */
    @JvmStatic
    fun getString(context: Context, key: String): String? {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, null)
    }
}
