/*
 * Fetches the AI event types with a GET request and reports either the parsed entries or an error
 * message to the caller's callback. Once release has been called, any later response is dropped
 * and the callback is not called.
 */
package com.velleno.p6slite.activity.push.controller

import android.view.View

import com.velleno.p6slite.cctv.alarm.controller.BaseController
import com.velleno.p6slite.cctv.alarm.model.BaseControllerModel
import com.velleno.p6slite.gson.GsonUtils
import com.velleno.p6slite.http.EasyCallBack
import com.velleno.p6slite.http.MsgHttp
import com.velleno.p6slite.http.MsgHttpSelector
import com.velleno.p6slite.model.cloud.CloudAiEventTypeItem
import com.velleno.p6slite.model.cloud.CloudAiEventTypeResponse

import okhttp3.Request

class AiEventTypeController(
    model: BaseControllerModel,
    parent: View,
) : BaseController(model, parent) {

    /**
     * Set only by release and never cleared; both response paths check it before calling back.
     */
    private var isReleased = false

    override fun initData() {
    }

    override fun initView() {
    }

    fun loadAiEventTypes(callback: LoadCallback) {
        val request = Request.Builder()
            .url(MsgHttpSelector.getUrl("", "/dispose-server/api/v2/msg/get-aiEventType"))
            .get()
            .build()
        MsgHttp.getInstance().requestWithRawCallback(request, object : EasyCallBack() {
            override fun onSuccess(result: String) {
                if (isReleased) return
                val response = GsonUtils.fromJson(result, CloudAiEventTypeResponse::class.java)
                // A body that fails to parse or lacks code 200 goes to onFailed, with an empty
                // message when none is present. A success without entries delivers an empty list.
                if (response?.code == 200) {
                    callback.onSuccess(response?.data?.entries.orEmpty())
                } else {
                    callback.onFailed(response?.message.orEmpty())
                }
            }

            override fun onFail(status: Int, msg: String): Boolean {
                if (!isReleased) {
                    callback.onFailed(msg)
                }
                // Returns true on every failure, whether released or not.
                return true
            }
        })
    }

    fun release() {
        isReleased = true
    }

    interface LoadCallback {
        fun onSuccess(items: List<CloudAiEventTypeItem>)

        fun onFailed(message: String)
    }
}
