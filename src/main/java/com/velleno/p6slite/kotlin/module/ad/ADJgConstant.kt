/*
 * Shared constants and two mutable fields for the splash ad setup, read by the ad screens; the two
 * fields are @JvmField so Java sees plain static fields.
 */
package com.velleno.p6slite.kotlin.module.ad

object ADJgConstant {
    const val TAG = "ktxP6slite"
    const val APP_ID = "YOUR_APP_ID"
    @JvmField
    var SPLASH_AD_POS_ID = "YOUR_SPLASH_AD_POS_ID"
    const val SPLASH_AD_POS_ID1 = "YOUR_SPLASH_AD_POS_ID"
    const val KEY_ONLY_SUPPORT_PLATFORM = "KEY_ONLY_SUPPORT_PLATFORM"
    @JvmField
    var SPLASH_AD_ONLY_SUPPORT_PLATFORM: String? = null
}
