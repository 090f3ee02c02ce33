/*
 * Handles the ad-area request result. On failure it logs, records the failure through AdUtils, and
 * returns the base class's result. On success it saves the parsed data.
 */
package com.velleno.p6slite.kotlin.utils

import com.velleno.p6slite.gson.GsonUtils
import com.velleno.p6slite.http.EasyCallBack
import com.velleno.p6slite.kotlin.log

class AdAreaCallback : EasyCallBack() {
    override fun onFail(status: Int, msg: String?): Boolean {
        log("onFail :$status $msg")
        AdUtils.saveAdAreaFailed()
        return super.onFail(status, msg)
    }

    override fun onSuccess(result: String?) {
        log("onSuccess : $result")
        result?.let { json ->
            val adArea = GsonUtils.fromJson((json), AdUtils.AdArea::class.java)
            // Data is saved only when the response code is 200 and data is non-null.
            if (adArea?.code == 200) adArea.data?.let { data -> AdUtils.saveAdArea(data) }
        }
    }
}
