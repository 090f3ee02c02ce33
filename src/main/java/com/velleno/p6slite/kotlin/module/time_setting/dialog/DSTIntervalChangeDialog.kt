/*
 * Full-screen two-option picker that reuses the mode-change layout and relabels its two rows with
 * the DST hour texts. It marks the row that matches mode 0 or 1. Picking the other row passes that
 * row's index to the callback and closes the dialog, while cancel or the root view closes it with
 * no result.
 */
package com.velleno.p6slite.kotlin.module.time_setting.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.velleno.p6slite.R
import com.velleno.p6slite.kotlin.click
import com.velleno.p6slite.kotlin.findText

class DSTIntervalChangeDialog(ctx: Context,
                              val mode: Int,
                              val run: (mode: Int) -> Unit): Dialog(ctx, R.style.FullDialogStyleNoAnim) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_mode_change)

        val tvSel1 = findText(R.id.tv_sel_1)
        val tvSel2 = findText(R.id.tv_sel_2)
        tvSel1?.setText(R.string.dev_time_DST_hour_1)
        tvSel2?.setText(R.string.dev_time_DST_hour_2)
        // Any mode other than 0 or 1 leaves both rows unmarked, and then either row can be chosen.
        when(mode){
            0 -> {
                tvSel1?.isSelected = true
                tvSel1?.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.mipmap.time_selected,0)
            }
            1 -> {
                tvSel2?.isSelected = true
                tvSel2?.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.mipmap.time_selected,0)
            }
        }

        findViewById<View?>(R.id.root)?.click {
            dismiss()
        }
        findText(R.id.tv_cancel)?.click {
            dismiss()
        }
        tvSel1?.click {
            // Tapping the row that is already selected returns early, so the dialog stays open and
            // the callback is not called.
            if (mode == 0)
                return@click
            run.invoke(0)
            dismiss()
        }
        tvSel2?.click {
            if (mode == 1)
                return@click
            run.invoke(1)
            dismiss()
        }
    }
}
