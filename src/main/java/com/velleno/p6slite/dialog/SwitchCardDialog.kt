/*
 * Shows a dialog with a title, a body text and one confirm button. The title and body default to
 * the 4G timeout strings, and confirming runs the given action and then dismisses the dialog.
 */
package com.velleno.p6slite.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import com.velleno.p6slite.R

class SwitchCardDialog(
    context: Context,
    val title: String = context.getString(R.string.change_4g_timeout),
    val content: String = context.getString(R.string.change_4g_timeout_tip),
    val run: () -> Unit = {}
) : Dialog(context, R.style.CommonLoadingDialogStyle) {

    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView

    // Gives callers that cannot use Kotlin default arguments, such as Java code, a one-argument
    // constructor with the same defaults.
    constructor(context: Context) : this(
        context,
        context.getString(R.string.change_4g_timeout),
        context.getString(R.string.change_4g_timeout_tip),
        {}
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.switch_card_dialog)
        initView()
    }

    private fun initView() {
        // The views exist only after setContentView in onCreate, and the lateinit fields throw if
        // they are read before this.
        tvTitle = findViewById(R.id.tv_title)
        tvContent = findViewById(R.id.tv_content)
        tvTitle.text = title
        tvContent.text = content
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            run.invoke()
            dismiss()
        }
    }
}
