/*
 * Pairs a time text with its summary content string.
 */
package com.velleno.p6slite.model.cloud

data class CloudReportSummaryItem(
    val timeText: String,
    val content: String
)
