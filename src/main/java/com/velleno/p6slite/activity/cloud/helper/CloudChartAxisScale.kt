/*
 * Holds a chart axis's top value, its tick spacing and its label count.
 */
package com.velleno.p6slite.activity.cloud.helper

data class CloudChartAxisScale(
    val axisMaximum: Float,
    val granularity: Float,
    val labelCount: Int
)
