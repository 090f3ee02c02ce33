/*
 * Holds one labelled trend point's per-category counts.
 */
package com.velleno.p6slite.model.cloud

data class CloudReportTrendPoint(
    val label: String,
    val human: Int,
    val vehicle: Int,
    val animal: Int,
    val other: Int
) {
    /**
     * Sums the four counts, so 2, 1, 0 and 3 give 6.
     */
    val total: Int
        get() = human + vehicle + animal + other
}
