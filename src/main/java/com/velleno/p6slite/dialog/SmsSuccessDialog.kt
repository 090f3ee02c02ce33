/*
 * Shows a confirmation dialog after a verification code is sent, which neither the back key nor an
 * outside tap can close. The title and button text come from fixed strings, and the message names
 * the account when one is given. Pressing the button closes the dialog and then runs the optional
 * listener. The companion show methods build and display it in one call.
 */
package com.velleno.p6slite.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import com.velleno.p6slite.R

class SmsSuccessDialog @JvmOverloads constructor(
    val mContext: Context,
    private val account: String?,
    private val isEmail: Boolean?,
    private val onConfirmClickListener: (() -> Unit)? = null,
) : Dialog(mContext, R.style.SmsDialogStyle) {

    companion object {
        @JvmStatic
        fun show(
            context: Context,
            account: String?,
            isEmail: Boolean,
        ) {
            SmsSuccessDialog(context, account, isEmail).show()
        }

        @JvmStatic
        fun show(
            context: Context,
            account: String?,
            isEmail: Boolean,
            onConfirmClickListener: (() -> Unit)?,
        ) {
            SmsSuccessDialog(context, account, isEmail, onConfirmClickListener).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sms_success)
        // 设置点击对话框外部不消失
        setCanceledOnTouchOutside(false)
        // 设置返回键不消失
        setCancelable(false)

        // 设置对话框宽度
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        val tvTitle = findViewById<TextView>(R.id.tv_dialog_title)
        val tvMessage = findViewById<TextView>(R.id.tv_dialog_message)

        val btnConfirm: Button = findViewById(R.id.btn_dialog_confirm)

        tvTitle.text = mContext.getString(R.string.register_verify_code_alert_title)
        btnConfirm.text = mContext.getString(R.string.register_verify_code_alert_got_it)

        // With a null or empty account the message is not set, so the view keeps the text from the
        // layout.
        if (!account.isNullOrEmpty()) {
            // isEmail is nullable, and only true selects the email wording, so both null and false
            // give the phone wording.
            val messageId = if (isEmail == true) {
                R.string.register_verify_code_alert_email_message_a
            } else {
                R.string.register_verify_code_alert_phone_message_a
            }
            tvMessage.text = mContext.getString(messageId, account)
        }

        btnConfirm.setOnClickListener {
            // The dialog is dismissed before the listener runs, so the listener cannot stop it
            // from closing.
            dismiss()
            onConfirmClickListener?.invoke()
        }
    }
}
