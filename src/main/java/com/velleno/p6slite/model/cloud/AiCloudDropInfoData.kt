/*
 * Wraps the list of drop-info entries; the list itself may be null.
 */
package com.velleno.p6slite.model.cloud

data class AiCloudDropInfoData(
    val entries: List<AiCloudDropInfoEntry>? = null
)
