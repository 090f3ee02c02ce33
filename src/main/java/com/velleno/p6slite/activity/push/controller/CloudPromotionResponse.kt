/*
 * Wrapper for the promotion response, where code 200 marks success.
 */
package com.velleno.p6slite.activity.push.controller

internal data class CloudPromotionResponse(
    val code: Int? = null,
    val data: CloudPromotionItem? = null,
)
