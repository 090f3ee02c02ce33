/*
 * Yes/no dialog that reports the user's choice through one callback: close passes true, cancel
 * passes false, and each button dismisses after the call.
 */
package com.velleno.p6slite.kotlin.module.ad.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import com.velleno.p6slite.R
import com.velleno.p6slite.kotlin.click
import com.velleno.p6slite.kotlin.findText

/**
 * 开启或者关闭自定义广告弹窗
 */
class AdDiyDialog(
    context: Context,
    private val run: (Boolean) -> Unit
) : Dialog(context,R.style.DialogTheme){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialo_diy_ad)
        findText(R.id.tv_close)?.click {
            run(true)
            dismiss()
        }
        // Dismissing with back or an outside tap calls neither branch, so run gets no value.
        findText(R.id.tv_cancel)?.click {
            run(false)
            dismiss()
        }
    }
}
