/*
 * Holds a period report payload in which every field is nullable and defaults to null, so omitted
 * values stay null.
 */
package com.velleno.p6slite.model.cloud

/**
 * isExistData is an Int, not a Boolean; both a day range and a month can be carried.
 */
data class CloudPeriodReportData(
    val isExistData: Int? = null,
    val eventTotal: Int? = null,
    val eventTypeCount: List<CloudPeriodEventTypeCountItem>? = null,
    val frequencyEventList: List<CloudPeriodFrequencyEventItem>? = null,
    val eventReminderList: List<CloudPeriodEventReminderItem>? = null,
    val eventTrend: List<CloudPeriodTrendItem>? = null,
    val did: String? = null,
    val dayStart: String? = null,
    val dayEnd: String? = null,
    val deviceSn: String? = null,
    val month: String? = null
)
