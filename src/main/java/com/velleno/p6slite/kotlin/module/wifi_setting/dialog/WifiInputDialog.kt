/*
 * Shows a dialog with a Wi-Fi name and an editable password field, both prefilled from the
 * constructor. On confirm it hands the typed password to the run callback only after a length
 * check. Cancel only dismisses. Tapping the eye image passes it and the field to UIUtils.setEye.
 */
package com.velleno.p6slite.kotlin.module.wifi_setting.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView

import com.velleno.p6slite.R
import com.velleno.p6slite.kotlin.click
import com.velleno.p6slite.kotlin.findImg
import com.velleno.p6slite.kotlin.findText
import com.velleno.p6slite.utils.ToastUtil
import com.velleno.p6slite.utils.UIUtils

class WifiInputDialog(
    context: Context,
    val name: String,
    val pwd: String,
    val run: (String) -> Unit
) : Dialog(context, R.style.DialogTheme) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_wifi_input)

        findText(R.id.tv_wifi_name)?.text = name
        val et = findViewById<EditText>(R.id.et_pwd)
        et.setText(pwd)
        // Focus goes to the password field so the user can edit the prefilled value straight away.
        et.requestFocus()

        findText(R.id.tv_confirm)?.click {
            // An empty field gets the please_input_wifi_password message. Non-empty text shorter
            // than 8 characters, such as "abc", gets please_wifi_pwd instead, and the dialog stays
            // open.
            if (et.text.isNullOrEmpty()) {
                ToastUtil.showToast(context, context.getString(R.string.please_input_wifi_password))
            } else if (et.text.toString().length < 8) {
                ToastUtil.showToast(context, context.getString(R.string.please_wifi_pwd))
            } else {
                // The callback runs before dismiss, so it sees the dialog still showing.
                run(et.text.toString())
                dismiss()
            }
        }

        findText(R.id.tv_cancel)?.click { dismiss() }

        findImg(R.id.iv_eye)?.click {
            UIUtils.setEye(et, it as ImageView)
        }
    }
}
