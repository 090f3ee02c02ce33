/*
 * Response wrapper with nullable code, message and NoticeSwitchData payload, all defaulting to
 * null.
 */
package com.velleno.p6slite.model.notice

data class NoticeSwitchResponse(
    val code: Int? = null,
    val data: NoticeSwitchData? = null,
    val message: String? = null,
)
