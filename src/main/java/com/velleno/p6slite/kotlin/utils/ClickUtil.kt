/*
 * Throttles clicks app-wide through one shared lastTime. clickValid runs the action only when more
 * than the type's gap has passed since the last accepted click. The gaps are 500 ms, 100 ms or
 * 1000 ms, and any unknown type gets 1000 ms.
 */
package com.velleno.p6slite.kotlin.utils

import android.view.View

object ClickUtil {
    private var lastTime = 0L

    private const val CLICK_INTERVAL = 500
    private const val CLICK_JUMP = 1000
    private const val CLICK_HOME = 100

    const val TYPE_INTERVAL = 1
    const val TYPE_JUMP = 2
    const val TYPE_HOME = 3

    private fun valid(type: Int): Boolean {
        return when (type) {
            TYPE_INTERVAL -> validTime(CLICK_INTERVAL)
            TYPE_HOME -> validTime(CLICK_HOME)
            else -> validTime(CLICK_JUMP)
        }
    }

    private fun validTime(time: Int): Boolean {
        val cur = System.currentTimeMillis()
        // Rejected clicks leave lastTime unchanged. After an accepted click at 0 ms, a
        // TYPE_INTERVAL click at 400 ms is dropped and one at 501 ms runs. Because lastTime is
        // shared, a TYPE_HOME click at 150 ms would also run and restart every timer.
        return if (cur - lastTime > time) {
            lastTime = cur
            true
        } else {
            false
        }
    }

    fun clickValid(v: View, run: (View) -> Unit, type: Int = TYPE_INTERVAL) {
        if (valid(type)) run(v)
    }
}
