/*
 * Carries one event entry with its nested message items; every field may be absent and defaults to
 * null.
 */
package com.velleno.p6slite.model.cloud

data class CloudDailyReportDetailEventItem(
    val timeStr: String? = null,
    val des: String? = null,
    val imageUrl: String? = null,
    val messageCount: Int? = null,
    val uuid: String? = null,
    val messageList: List<CloudDailyReportDetailMessageItem>? = null,
    val eventType: String? = null
)
