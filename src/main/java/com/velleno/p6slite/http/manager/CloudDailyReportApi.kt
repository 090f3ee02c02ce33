/*
 * Wraps four cloud report GET endpoints. Each public method copies the set fields of its request
 * into a query map, sends it through requestGet, decodes the JSON reply with EasyGson and passes a
 * typed response to its callback interface. requestGet resolves the path into a full URL and
 * refuses schemes other than http and https. It also turns client failures and
 * IllegalArgumentException into onFail calls. Only getDailyReportDetail decodes on the shared
 * cached thread pool and posts success to the main looper; a null decode becomes a default
 * response, so onSuccess never gets null.
 */
package com.velleno.p6slite.http.manager

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.welteren.gcd10000.core.global.DevicesManage
import com.velleno.p6slite.gson.EasyGson
import com.velleno.p6slite.http.EasyCallBack
import com.velleno.p6slite.http.MsgHttpSelector
import com.velleno.p6slite.model.cloud.CloudDailyReportCalendarRequest
import com.velleno.p6slite.model.cloud.CloudDailyReportCalendarResponse
import com.velleno.p6slite.model.cloud.CloudDailyReportDetailRequest
import com.velleno.p6slite.model.cloud.CloudDailyReportDetailResponse
import com.velleno.p6slite.model.cloud.CloudDailyReportDueTimeRequest
import com.velleno.p6slite.model.cloud.CloudDailyReportDueTimeResponse
import com.velleno.p6slite.model.cloud.CloudDailyReportShowReportRequest
import com.velleno.p6slite.model.cloud.CloudDailyReportShowReportResponse

object CloudDailyReportApi {

    /**
     * Bound to the main looper so that results and locally detected failures reach callers on the
     * main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    fun getDailyReportDetail(
        context: Context,
        request: CloudDailyReportDetailRequest,
        callback: DetailCallback
    ) {
        val params = hashMapOf<String, Any>()
        // A set reportId takes priority, and dayStr, did and userId are then not sent; reportId
        // "42" with did "d1" sends only id=42.
        if (request.reportId.isNotEmpty()) {
            params["id"] = request.reportId
            requestGet(context, "/dispose-server/api/v2/daily-report/list", params, { result ->
                DevicesManage.getInstance().cachedThreadPool.execute {
                    val response = EasyGson.fromJson(result, CloudDailyReportDetailResponse::class.java)
                        ?: CloudDailyReportDetailResponse()
                    mainHandler.post { callback.onSuccess(response) }
                }
            }, { status, msg ->
                callback.onFail(status, msg)
            })
            return
        }
        // Empty strings and a userId of zero or less count as unset and are left out; if all are
        // unset, the request goes out with no parameters.
        if (request.dayStr.isNotEmpty()) params["dayStr"] = request.dayStr
        if (request.did.isNotEmpty()) params["did"] = request.did
        if (request.userId > 0) params["userId"] = request.userId
        requestGet(context, "/dispose-server/api/v2/daily-report/list", params, { result ->
            DevicesManage.getInstance().cachedThreadPool.execute {
                val response = EasyGson.fromJson(result, CloudDailyReportDetailResponse::class.java)
                    ?: CloudDailyReportDetailResponse()
                mainHandler.post { callback.onSuccess(response) }
            }
        }, { status, msg ->
            callback.onFail(status, msg)
        })
    }

    fun getShowReportDevices(
        context: Context,
        request: CloudDailyReportShowReportRequest,
        callback: ShowReportCallback
    ) {
        val params = hashMapOf<String, Any>()
        // An empty dids is omitted in the same way as the other fields.
        if (request.dids.isNotEmpty()) params["dids"] = request.dids
        if (request.userId > 0) params["userId"] = request.userId
        requestGet(context, "/dispose-server/api/v2/daily-report/show-report", params, { result ->
            val response = EasyGson.fromJson(result, CloudDailyReportShowReportResponse::class.java)
                ?: CloudDailyReportShowReportResponse()
            // Unlike the detail call, decoding and the callback both run on whichever thread
            // EasyCallBack reports success on.
            callback.onSuccess(response)
        }, { status, msg ->
            callback.onFail(status, msg)
        })
    }

    fun getDailyReportCalendar(
        context: Context,
        request: CloudDailyReportCalendarRequest,
        callback: CalendarCallback
    ) {
        val params = hashMapOf<String, Any>()
        if (request.did.isNotEmpty()) params["did"] = request.did
        if (request.month.isNotEmpty()) params["month"] = request.month
        if (request.userId > 0) params["userId"] = request.userId
        requestGet(context, "/dispose-server/api/v2/daily-report/calendar", params, { result ->
            val response = EasyGson.fromJson(result, CloudDailyReportCalendarResponse::class.java)
                ?: CloudDailyReportCalendarResponse()
            callback.onSuccess(response)
        }, { status, msg ->
            callback.onFail(status, msg)
        })
    }

    fun getReportDueTime(
        context: Context,
        request: CloudDailyReportDueTimeRequest,
        callback: DueTimeCallback
    ) {
        val params = hashMapOf<String, Any>()
        if (request.did.isNotEmpty()) params["did"] = request.did
        // This endpoint uses a different server prefix and takes only did.
        requestGet(context, "/message-sale-server/api/v1/order/select-due-time", params, { result ->
            val response = EasyGson.fromJson(result, CloudDailyReportDueTimeResponse::class.java)
                ?: CloudDailyReportDueTimeResponse()
            callback.onSuccess(response)
        }, { status, msg ->
            callback.onFail(status, msg)
        })
    }

    private fun requestGet(
        context: Context,
        path: String,
        params: HashMap<String, Any>,
        onSuccess: (String) -> Unit,
        onFail: (Int, String) -> Unit
    ) {
        // getUrl's result is asserted non-null, so a null URL throws here before any callback is
        // made.
        val url = MsgHttpSelector.getUrl("", path)!!
        // 检查：必须是 http 或 https 地址
        if (!url.startsWith("http://", ignoreCase = true) && !url.startsWith("https://", ignoreCase = true)) {
            mainHandler.post {
                onFail(-1, "")
            }
            return
        }
        try {
            // Client failures reach the caller with the client's own status and message.
            MsgHttpSelector.getInstance().get(context, url, params, object : EasyCallBack() {
                override fun onSuccess(result: String) {
                    onSuccess(result)
                }

                override fun onFail(status: Int, msg: String): Boolean {
                    onFail(status, msg)
                    return true
                }
            })
        } catch (e: IllegalArgumentException) {
            mainHandler.post {
                onFail(-1, e.message ?: "")
            }
        }
    }

    /**
     * Each interface pairs a typed success result with the same (status, msg) failure; status -1
     * marks failures found inside requestGet.
     */
    interface DetailCallback {
        fun onSuccess(response: CloudDailyReportDetailResponse)
        fun onFail(status: Int, msg: String)
    }

    interface ShowReportCallback {
        fun onSuccess(response: CloudDailyReportShowReportResponse)
        fun onFail(status: Int, msg: String)
    }

    interface CalendarCallback {
        fun onSuccess(response: CloudDailyReportCalendarResponse)
        fun onFail(status: Int, msg: String)
    }

    interface DueTimeCallback {
        fun onSuccess(response: CloudDailyReportDueTimeResponse)
        fun onFail(status: Int, msg: String)
    }
}
