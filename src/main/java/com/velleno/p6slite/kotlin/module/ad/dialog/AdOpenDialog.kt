/*
 * Confirmation dialog for turning ads on: the open button runs the caller's callback and then
 * dismisses, while cancel dismisses without calling it.
 */
package com.velleno.p6slite.kotlin.module.ad.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.velleno.p6slite.R
import com.velleno.p6slite.kotlin.click
import com.velleno.p6slite.kotlin.findText

/**
 * 开启广告弹窗
 */
class AdOpenDialog(
    context: Context,
    private val run: () -> Unit
) : Dialog(context,R.style.DialogTheme){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_ad_open)
        findText(R.id.tv_open)?.click {
            // run() is called before dismiss(), so the callback runs while the dialog is still
            // showing.
            run()
            dismiss()
        }
        findText(R.id.tv_cancel)?.click {
            dismiss()
        }
    }
}
