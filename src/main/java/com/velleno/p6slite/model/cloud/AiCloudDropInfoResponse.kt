/*
 * Envelope pairing a string code and message with optional entry data.
 */
package com.velleno.p6slite.model.cloud

data class AiCloudDropInfoResponse(
    val code: String? = null,
    val data: AiCloudDropInfoData? = null,
    val message: String? = null
)
