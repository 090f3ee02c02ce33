/*
 * Confirmation dialog for closing ads: the close button runs the caller's callback and then
 * dismisses, while cancel only dismisses.
 */
package com.velleno.p6slite.kotlin.module.ad.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.velleno.p6slite.R
import com.velleno.p6slite.kotlin.click
import com.velleno.p6slite.kotlin.findText

class AdCloseDialog(
    context: Context,
    private val run: () -> Unit
) : Dialog(context,R.style.DialogTheme){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_ad_close)
        // Taps outside the dialog are ignored, so only the buttons or the back key close it.
        setCanceledOnTouchOutside(false)
        findText(R.id.tv_close)?.click {
            run()
            dismiss()
        }
        findText(R.id.tv_cancel)?.click {
            dismiss()
        }
    }
}
