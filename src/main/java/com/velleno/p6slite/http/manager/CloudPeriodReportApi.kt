/*
 * Fetches one day, week or month report, where the tab chooses both the endpoint and the query.
 * buildRequestParams builds the parameters, getPeriodReport picks the path, and requestGet sends
 * the request through MsgHttpSelector. A reply is decoded on the shared cached thread pool into
 * CloudPeriodReportResponse, with a default instance when decoding yields null, and success is
 * posted to the main thread. Unlike CloudDailyReportApi, requestGet here neither checks the URL
 * scheme nor catches exceptions, so anything get throws reaches the caller.
 */
package com.velleno.p6slite.http.manager

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.welteren.gcd10000.core.global.DevicesManage
import com.velleno.p6slite.gson.EasyGson
import com.velleno.p6slite.http.EasyCallBack
import com.velleno.p6slite.http.MsgHttpSelector
import com.velleno.p6slite.model.cloud.CloudPeriodReportRequest
import com.velleno.p6slite.model.cloud.CloudPeriodReportResponse
import com.velleno.p6slite.model.cloud.CloudReportTab

object CloudPeriodReportApi {

    private val mainHandler = Handler(Looper.getMainLooper())

    fun getPeriodReport(
        context: Context,
        request: CloudPeriodReportRequest,
        callback: ReportCallback
    ) {
        val params = buildRequestParams(request)
        // The DAY tab uses the same list endpoint as CloudDailyReportApi.getDailyReportDetail.
        val path = when(request.reportTab) {
            CloudReportTab.WEEK -> "/dispose-server/api/v2/weekly-report/list"
            CloudReportTab.MONTH -> "/dispose-server/api/v2/month-report/list"
            CloudReportTab.DAY -> "/dispose-server/api/v2/daily-report/list"
        }
        requestGet(context, path, params, { result ->
            DevicesManage.getInstance().cachedThreadPool.execute {
                val response =
                    EasyGson.fromJson(result, CloudPeriodReportResponse::class.java)
                        ?: CloudPeriodReportResponse()
                // Failures skip the pool and main-thread post and reach the callback on the
                // reporting thread.
                mainHandler.post { callback.onSuccess(response) }
            }
        }, { status, msg ->
            callback.onFail(status, msg)
        })
    }

    private fun buildRequestParams(request: CloudPeriodReportRequest): HashMap<String, Any> {
        val params = hashMapOf<String, Any>()

        if (request.reportId.isNotEmpty()) {
            // id 优先级最高,如果不为空则只传 id
            params["id"] = request.reportId
            return params
        }

        // did and userId apply to every tab; an empty did or a userId of zero or less is omitted.
        if (request.did.isNotEmpty()) params["did"] = request.did
        if (request.userId > 0) params["userId"] = request.userId

        when (request.reportTab) {
            // DAY adds no date parameter, so a day query carries at most did and userId.
            CloudReportTab.DAY -> {
            }

            CloudReportTab.WEEK -> {
                // Each date is sent independently. WEEK with did "d1", userId 0, startDate "s" and
                // an empty endDate yields {did=d1, startDate=s}.
                if (request.startDate.isNotEmpty()) params["startDate"] =
                    request.startDate
                if (request.endDate.isNotEmpty()) params["endDate"] =
                    request.endDate
            }

            CloudReportTab.MONTH -> {
                if (request.month.isNotEmpty()) params["month"] =
                    request.month
            }
        }
        return params
    }

    private fun requestGet(
        context: Context,
        path: String,
        params: HashMap<String, Any>,
        onSuccess: (String) -> Unit,
        onFail: (Int, String) -> Unit
    ) {
        // getUrl's result is passed to get as is, without the non-null and scheme checks done in
        // CloudDailyReportApi.
        MsgHttpSelector.getInstance().get(
            context,
            MsgHttpSelector.getUrl("", path),
            params,
            object : EasyCallBack() {
                override fun onSuccess(result: String) {
                    onSuccess(result)
                }

                override fun onFail(status: Int, msg: String): Boolean {
                    onFail(status, msg)
                    return true
                }
            }
        )
    }

    interface ReportCallback {
        fun onSuccess(response: CloudPeriodReportResponse)
        fun onFail(status: Int, msg: String)
    }
}
