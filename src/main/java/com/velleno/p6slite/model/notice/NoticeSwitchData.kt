/*
 * Reports the switch as on only for "true" in any case; null is off.
 */
package com.velleno.p6slite.model.notice

/**
 * 通知开关数据
 * @param enable 开关状态
 */
data class NoticeSwitchData(
    val enable: String? = null
) {

    fun isEnabled(): Boolean {
        return "true".equals(enable, ignoreCase = true)
    }

}
