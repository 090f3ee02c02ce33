/*
 * A class whose init method takes an Android Context.
 */
package com.velleno.p6slite.kotlin.module.ad

import android.content.Context

class OAIDHelper {
    fun init(cxt: Context) {
    }
}
