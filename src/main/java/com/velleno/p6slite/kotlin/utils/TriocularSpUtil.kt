/*
 * Keeps two one-way flags in the "triocular" preferences file. Each flag reads true until its set
 * method stores false, and nothing here sets it back to true.
 */
package com.velleno.p6slite.kotlin.utils

object TriocularSpUtil {
    private const val KEY_SHOW_MOVE_TIPS_ANIM = "isTriocularMoveAnim"
    private const val KEY_SHOW_TIPS = "isTriocularTips"
    private val spUtil by lazy {
        SPUtil("triocular")
    }

    fun setNoMoveAnim() {
        spUtil.putBoolean(KEY_SHOW_MOVE_TIPS_ANIM, false)
    }

    fun getMoveAnim(): Boolean {
        return spUtil.getBoolean(KEY_SHOW_MOVE_TIPS_ANIM, true)
    }

    fun setNoTips() {
        spUtil.putBoolean(KEY_SHOW_TIPS, false)
    }

    fun getTips(): Boolean {
        return spUtil.getBoolean(KEY_SHOW_TIPS, true)
    }
}
