/*
 * Promotion payload: thumbnail URL, description and event time in epoch milliseconds.
 */
package com.velleno.p6slite.activity.push.controller

data class CloudPromotionItem(
    val smallPictureUrl: String? = null,
    val des: String? = null,
    val eventTime: Long,
)
