/*
 * Starts WeChat payments and routes their results back. startPay validates WxPayParams, then sends
 * either a PayReq for a single payment or a mini program launch for auto-renewal, both through one
 * lazily created IWXAPI. Only a single payment that was sent keeps its callback and order id until
 * handleResp is called with the SDK errCode. There is one slot, so a new startPay replaces any
 * pending callback.
 */
package com.velleno.p6slite.wxpay

import android.content.Context
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.velleno.p6slite.utils.LogUtils

object WxPayManager {
    private const val TAG = "WxPayManager"

    private var api: IWXAPI? = null
    private var callback: WxPayCallback? = null
    private var payOrderId: String? = null

    @JvmStatic
    fun getApi(context: Context): IWXAPI {
        // Creates the API on first use from the application context, registers the app id and
        // caches it, so later calls reuse the same instance.
        return api ?: WXAPIFactory.createWXAPI(context.applicationContext, WxPayConst.APP_ID, true)
            .also {
                it.registerApp(WxPayConst.APP_ID)
                api = it
            }
    }

    @JvmStatic
    fun startPay(context: Context, params: WxPayParams?, cb: WxPayCallback?): Boolean {
        if (params == null || !params.isValid()) {
            LogUtils.e(TAG, "startPay: pay params invalid, ignored")
            return false
        }

        var sent = false
        // An exception from sending counts as not sent.
        try {
            sent = if (params.isAutoRenewal()) {
                sendMiniProgramReq(context, params)
            } else {
                sendPayReq(context, params)
            }
        } catch (e: Exception) {
            LogUtils.e(TAG, "startPay: sendReq exception=${e.message}")
        }

        if (!sent) {
            LogUtils.e(TAG, "startPay: sendReq returns false, payWay=${params.payWay}")
            this.callback = null
            this.payOrderId = null
        } else {
            // Auto-renewal keeps no callback, so its outcome is never reported through handleResp.
            if (params.isAutoRenewal()) {
                this.callback = null
                this.payOrderId = null
            } else {
                this.callback = cb
                this.payOrderId = params.payOrderId
            }
        }
        return sent
    }

    private fun sendPayReq(context: Context, params: WxPayParams): Boolean {
        val req = PayReq().apply {
            appId = params.appid
            partnerId = params.partnerid
            prepayId = params.prepayid
            packageValue = params.packageValue
            nonceStr = params.noncestr
            timeStamp = params.timestamp
            sign = params.sign
        }
        return getApi(context).sendReq(req)
    }

    private fun sendMiniProgramReq(context: Context, params: WxPayParams): Boolean {
        return getApi(context).sendReq(WXLaunchMiniProgram.Req().apply {
            userName = params.miniProgramUsername
            path = params.miniProgramPath
            miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        })
    }

    @JvmStatic
    fun handleResp(errCode: Int) {
        // Both fields are copied, then always cleared, so a result is delivered at most once and a
        // response with nothing pending only resets state.
        val cb = callback
        val orderId = payOrderId
        if (cb != null) {
            // A code of 0 maps to success and -2 to cancel; any other code, such as -1, goes to
            // onFailed with that code.
            when (errCode) {
                WxPayConst.PAY_OK -> cb.onSuccess(orderId)
                WxPayConst.PAY_CANCEL -> cb.onCancel(orderId)
                else -> cb.onFailed(orderId, errCode)
            }
        }
        callback = null
        payOrderId = null
    }

    @JvmStatic
    fun clear() {
        callback = null
        payOrderId = null
    }
}
