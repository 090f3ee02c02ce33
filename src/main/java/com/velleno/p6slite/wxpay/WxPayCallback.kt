/*
 * Receives the outcome of one WeChat single payment, with its order id.
 */
package com.velleno.p6slite.wxpay

interface WxPayCallback {
    fun onSuccess(payOrderId: String?)
    fun onFailed(payOrderId: String?, errCode: Int)
    fun onCancel(payOrderId: String?)
}
