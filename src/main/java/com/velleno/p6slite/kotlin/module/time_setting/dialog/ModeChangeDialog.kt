/*
 * Two-option picker on the shared mode-change layout that, unlike the DST dialogs, keeps the
 * layout's own row texts and numbers its options 1 and 2 instead of 0 and 1. The row that matches
 * mode gets the selected state and the checkmark. Picking the other row passes 1 or 2 to the
 * callback and then dismisses the dialog.
 */
package com.velleno.p6slite.kotlin.module.time_setting.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.velleno.p6slite.R
import com.velleno.p6slite.kotlin.click
import com.velleno.p6slite.kotlin.findText

class ModeChangeDialog(ctx: Context,
                             val mode: Int,
                             val run: (mode: Int) -> Unit): Dialog(ctx, R.style.FullDialogStyleNoAnim) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_mode_change)

        val tvSel1 = findText(R.id.tv_sel_1)
        val tvSel2 = findText(R.id.tv_sel_2)
        // A mode of 0, or any value outside 1 and 2, marks neither row, so both rows then report
        // their value when tapped.
        when(mode){
            1 -> {
                tvSel1?.isSelected = true
                tvSel1?.setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.mipmap.time_selected,0)
            }
            2 -> {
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
            if (mode == 1)
                return@click
            run.invoke(1)
            dismiss()
        }
        tvSel2?.click {
            if (mode == 2)
                return@click
            run.invoke(2)
            dismiss()
        }
    }
}
