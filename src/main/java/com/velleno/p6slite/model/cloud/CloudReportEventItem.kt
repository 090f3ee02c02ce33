/*
 * Describes one report event for display, with its time and category; endTime is optional, while
 * thumbnailUrl and messageList default to empty.
 */
package com.velleno.p6slite.model.cloud

data class CloudReportEventItem(
    val startTime: String,
    val endTime: String?,
    val title: String,
    val messageCount: Int,
    val eventType: String?,
    val category: CloudReportCategory,
    val nodeStyle: CloudReportEventNodeStyle,
    val timeStyle: CloudReportEventTimeStyle,
    val thumbnailUrl: String = "",
    val messageList: List<CloudDailyReportDetailMessageItem> = emptyList()
)
