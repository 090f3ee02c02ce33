/*
 * Shows the device time zone next to the phone time zone. Confirm runs the given action and then
 * closes the dialog, while cancel only closes it.
 */
package com.velleno.p6slite.kotlin.module.time_setting.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.velleno.p6slite.R
import com.velleno.p6slite.kotlin.click
import com.velleno.p6slite.kotlin.findText

class ZoneTipsDialog(
    context: Context,
    private val devZone: String,
    private val phoneZone: String,
    val run: () -> Unit
) : Dialog(context, R.style.DialogTheme) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tips_zone)
        val tvPhoneZone = findText(R.id.tv_phone_zone)
        val tvDevZone = findText(R.id.tv_dev_zone)
        tvPhoneZone?.text = phoneZone
        tvDevZone?.text = devZone
        // findText may return null, so the safe calls leave out any view the layout lacks.
        findText(R.id.tv_confirm_sync)?.click {
            run.invoke()
            dismiss()
        }
        findText(R.id.tv_cancel)?.click { dismiss() }
    }
}
