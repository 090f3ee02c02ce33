/*
 * Holds one firmware package's metadata as an immutable value with generated equality and copy.
 */
package com.velleno.p6slite.model

data class FirmwareBean(val version: String, val name: String, val proto: String, val hostip: String, val port: Int, val rollbackVerLimit: String, val descLangCn: String, val fileOrder: Int, val fileSize: Long, val fileURI: String, val fileMd5: String, val lang: String)
