/*
 * Carries one WeChat payment request. For a single payment it holds the signed PayReq fields, and
 * for auto-renewal it holds a mini program target; payWay picks which set applies. isValid checks
 * that the fields needed for that way are non-empty.
 */
package com.velleno.p6slite.wxpay

import android.text.TextUtils

class WxPayParams {
    @JvmField
    var payOrderId: String? = null

    @JvmField
    var payWay: Int = 0

    @JvmField
    var appid: String? = null

    @JvmField
    var partnerid: String? = null

    @JvmField
    var prepayid: String? = null

    /**
     * Defaults to the same value as WxPayConst.PACKAGE_VALUE, and isValid does not check it.
     */
    @JvmField
    var packageValue: String? = "Sign=WXPay"

    @JvmField
    var noncestr: String? = null

    @JvmField
    var timestamp: String? = null

    @JvmField
    var sign: String? = null

    @JvmField
    var miniProgramUsername: String? = null

    @JvmField
    var miniProgramPath: String? = null

    fun isAutoRenewal(): Boolean = payWay == WxPayConst.PAY_WAY_AUTO_RENEWAL

    fun isValid(): Boolean {
        // An order id is required for both ways.
        if (TextUtils.isEmpty(payOrderId)) {
            return false
        }
        if (isAutoRenewal()) {
            return !TextUtils.isEmpty(miniProgramUsername) && !TextUtils.isEmpty(miniProgramPath)
        }
        // Any payWay other than 0 or 1, for example 2, is invalid.
        if (payWay != WxPayConst.PAY_WAY_SINGLE) {
            return false
        }
        return !TextUtils.isEmpty(appid) &&
            !TextUtils.isEmpty(partnerid) &&
            !TextUtils.isEmpty(prepayid) &&
            !TextUtils.isEmpty(noncestr) &&
            !TextUtils.isEmpty(timestamp) &&
            !TextUtils.isEmpty(sign)
    }
}
