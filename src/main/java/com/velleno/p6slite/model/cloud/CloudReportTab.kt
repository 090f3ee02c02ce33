/*
 * Lists the day, week and month report tabs.
 */
package com.velleno.p6slite.model.cloud

enum class CloudReportTab {
    DAY,
    WEEK,
    MONTH;

    companion object {
        fun fromName(value: String?): CloudReportTab {
            // Matching is case-sensitive; null or unmatched names fall back to DAY.
            return values().firstOrNull { it.name == value } ?: DAY
        }
    }
}
