/*
 * Holds shared WeChat Pay constants: the app id, the payWay codes, and the response result codes
 * that WxPayManager maps.
 */
package com.velleno.p6slite.wxpay

object WxPayConst {
    const val APP_ID = "YOUR_WECHAT_APP_ID"
    const val PLATFORM = "android"
    const val PACKAGE_VALUE = "Sign=WXPay"

    const val PAY_WAY_SINGLE = 0
    const val PAY_WAY_AUTO_RENEWAL = 1

    const val PAY_OK = 0
    const val PAY_CANCEL = -2
    const val PAY_ERROR = -1
}
