package com.velleno.p6slite.activity.cloud

import com.velleno.p6slite.model.cloud.CloudReportTab

/**
 * 云端推送解析后的报告定位信息。
 */
data class CloudPushReportLocation(
    val reportTab: CloudReportTab,
    val did: String,
    val deviceSn: String = "",
    val dayStart: String = "",
    val dayEnd: String = "",
    val month: String = ""
)
