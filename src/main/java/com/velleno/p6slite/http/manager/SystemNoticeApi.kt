/*
 * Wraps the cloud notice endpoints in callback-based calls for listing notices page by page,
 * marking some or all as read, deleting, and reading or setting the notice switch. Every request
 * goes through the EasyHttp singleton, with the path resolved by HttpConst.getUrl. Each
 * EasyCallBack result is turned into one of three small callback interfaces. The two reads parse
 * the body with EasyGson and report an unparsable body or a missing data field as onFail with
 * status -1 and a null message. The writes go through postJson and report success without reading
 * the body, while transport failures pass their status and message straight through.
 */
package com.velleno.p6slite.http.manager

import android.content.Context
import com.velleno.p6slite.gson.EasyGson
import com.velleno.p6slite.http.EasyCallBack
import com.velleno.p6slite.http.EasyHttp
import com.velleno.p6slite.http.HttpConst
import com.velleno.p6slite.model.notice.NoticeListResponse
import com.velleno.p6slite.model.notice.NoticePageData
import com.velleno.p6slite.model.notice.NoticeSwitchResponse

object SystemNoticeApi {

    /**
     * These values are sent as the optional "type" query parameter of getNoticeList to filter by
     * read state; other integers are passed through unchecked.
     */
    const val READ_TYPE_UNREAD = 1
    const val READ_TYPE_READ = 2

    fun getNoticeList(
        context: Context,
        page: Int,
        size: Int,
        readType: Int? = null,
        callback: NoticeListCallback
    ) {
        val params = HashMap<String, Any>().apply {
            put("page", page)
            put("size", size)
            // When readType is null the "type" key is left out entirely, so the request carries no
            // read-state filter at all.
            readType?.let { put("type", it) }
        }
        EasyHttp.getInstance().get(
            context,
            HttpConst.getUrl("/cloud/get-notice-info"),
            params,
            object : EasyCallBack() {
                override fun onSuccess(result: String?) {
                    // A JSON error and a response whose data field is null both fold into null
                    // here, so the caller sees a single failure path with status -1.
                    val pageData = try {
                        EasyGson.fromJson(result, NoticeListResponse::class.java)?.data
                    } catch (_: Exception) {
                        null
                    }
                    if (pageData == null) {
                        callback.onFail(-1, null)
                    } else {
                        callback.onSuccess(pageData)
                    }
                }

                // Network or server failures keep their own status and message, unlike the parse
                // failure above.
                override fun onFail(status: Int, msg: String?): Boolean {
                    callback.onFail(status, msg)
                    return false
                }
            }
        )
    }

    /**
     * The ids string is sent as given, as one field of the JSON body; this method neither splits
     * nor checks it.
     */
    fun readNotice(context: Context, ids: String, callback: NoticeOperateCallback) {
        val params = HashMap<String, Any>().apply {
            put("ids", ids)
        }
        postJson(context, "/cloud/read-notice", params, callback)
    }

    /**
     * Sends an empty parameter map, so only the endpoint itself decides which notices are
     * affected.
     */
    fun readAllNotice(context: Context, callback: NoticeOperateCallback) {
        postJson(context, "/cloud/read-all-notice", HashMap<String, Any>(), callback)
    }

    fun deleteNotice(context: Context, ids: String, callback: NoticeOperateCallback) {
        val params = HashMap<String, Any>().apply {
            put("ids", ids)
        }
        postJson(context, "/cloud/delete-notice", params, callback)
    }

    /**
     * Reduces the parsed switch data to a Boolean through isEnabled; a null data field gives
     * onFail(-1, null) rather than a default value.
     */
    fun getNoticeSwitch(context: Context, callback: NoticeSwitchCallback) {
        EasyHttp.getInstance().get(
            context,
            HttpConst.getUrl("/cloud/get-notice-switch"),
            HashMap<String, Any>(),
            object : EasyCallBack() {
                override fun onSuccess(result: String?) {
                    val switchData = try {
                        EasyGson.fromJson(result, NoticeSwitchResponse::class.java)?.data
                    } catch (_: Exception) {
                        null
                    }
                    if (switchData == null) {
                        callback.onFail(-1, null)
                    } else {
                        callback.onSuccess(switchData.isEnabled())
                    }
                }

                override fun onFail(status: Int, msg: String?): Boolean {
                    callback.onFail(status, msg)
                    return false
                }
            }
        )
    }

    /**
     * The flag is converted with toString, so it goes out as the string "true" or "false" rather
     * than as a JSON boolean.
     */
    fun setNoticeSwitch(context: Context, enable: Boolean, callback: NoticeOperateCallback) {
        val params = HashMap<String, Any>().apply {
            put("enable", enable.toString())
        }
        postJson(context, "/cloud/set-notice-switch", params, callback)
    }

    interface NoticeListCallback {
        fun onSuccess(data: NoticePageData)
        fun onFail(status: Int, msg: String?)
    }

    interface NoticeSwitchCallback {
        fun onSuccess(enable: Boolean)
        fun onFail(status: Int, msg: String?)
    }

    /**
     * Used by every write call; onSuccess carries no data because those responses are never
     * parsed.
     */
    interface NoticeOperateCallback {
        fun onSuccess()
        fun onFail(status: Int, msg: String?)
    }

    /**
     * This applies the same callback bridging as postJson, but it sends through EasyHttp.post
     * instead of EasyHttp.postJson.
     */
    private fun postForm(
        context: Context,
        path: String,
        params: HashMap<String, Any>,
        callback: NoticeOperateCallback
    ) {
        EasyHttp.getInstance().post(
            context,
            HttpConst.getUrl(path),
            params,
            object : EasyCallBack() {
                override fun onSuccess(result: String?) {
                    callback.onSuccess()
                }

                override fun onFail(status: Int, msg: String?): Boolean {
                    callback.onFail(status, msg)
                    return false
                }
            }
        )
    }

    /**
     * Shared by all four write calls: any success from EasyHttp maps to onSuccess without looking
     * at the result string, and failures are forwarded unchanged.
     */
    private fun postJson(
        context: Context,
        path: String,
        params: HashMap<String, Any>,
        callback: NoticeOperateCallback
    ) {
        EasyHttp.getInstance().postJson(
            context,
            HttpConst.getUrl(path),
            params,
            object : EasyCallBack() {
                override fun onSuccess(result: String?) {
                    callback.onSuccess()
                }

                override fun onFail(status: Int, msg: String?): Boolean {
                    callback.onFail(status, msg)
                    return false
                }
            }
        )
    }
}
