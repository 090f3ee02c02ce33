/*
 * Pairs a rank number with a title, subtitle and integer count.
 */
package com.velleno.p6slite.model.cloud

data class CloudPeriodRankingItem(
    val rank: Int,
    val title: String,
    val subtitle: String,
    val count: Int
)
