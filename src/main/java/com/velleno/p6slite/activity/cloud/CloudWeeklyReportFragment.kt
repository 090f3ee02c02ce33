/*
 * Specializes CloudPeriodReportFragment for the week level by returning CloudReportTab.WEEK and
 * the week summary icon; newInstance takes no arguments.
 */
package com.velleno.p6slite.activity.cloud

import com.velleno.p6slite.R
import com.velleno.p6slite.model.cloud.CloudReportTab

/**
 * 云端报告周 Tab 子页面。
 */
class CloudWeeklyReportFragment : CloudPeriodReportFragment() {

    override fun getReportTab(): CloudReportTab {
        return CloudReportTab.WEEK
    }

    override fun summaryIconRes(): Int = R.drawable.ic_week_summary

    companion object {
        fun newInstance(): CloudWeeklyReportFragment = CloudWeeklyReportFragment()
    }
}
