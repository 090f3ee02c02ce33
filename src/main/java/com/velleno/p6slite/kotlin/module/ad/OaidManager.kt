/*
 * A process-wide holder for one Result of three nullable identifier strings.
 */
package com.velleno.p6slite.kotlin.module.ad

object OaidManager {
    /**
     * 取值时如果为null代表还没初始化完成
     */
    var result: Result? = null

    data class Result(
        val oaid: String?,
        val vaid: String?,
        val aaid: String?
    )
}
