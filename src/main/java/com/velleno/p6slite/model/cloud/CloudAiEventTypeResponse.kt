/*
 * Wraps a code, message and CloudAiEventTypeData payload, all defaulting to null.
 */
package com.velleno.p6slite.model.cloud

data class CloudAiEventTypeResponse(
    val code: Int? = null,
    val data: CloudAiEventTypeData? = null,
    val message: String? = null
)
