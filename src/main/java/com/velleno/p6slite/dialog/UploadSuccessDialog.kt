/*
 * Shows an upload result dialog with a title, required body text and one confirm button.
 * Confirming passes the dialog itself to the run callback and then dismisses it.
 */
package com.velleno.p6slite.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import com.velleno.p6slite.R

class UploadSuccessDialog(
    context: Context,
    val title: String = context.getString(R.string.uploaded_successfully),
    val content: String,
    val run: (UploadSuccessDialog) -> Unit = {}
) : Dialog(context, R.style.CommonLoadingDialogStyle) {
    private lateinit var tvTitle: TextView
    private lateinit var tvContent: TextView

    // Lets callers leave out the title while still passing content and run by position, and it
    // supplies the same default title.
    constructor(
        context: Context,
        content: String,
        run: (UploadSuccessDialog) -> Unit = {}
    ) : this(context, context.getString(R.string.uploaded_successfully), content, run)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.log_upload_dialog)
        initView()
    }

    private fun initView() {
        tvTitle = findViewById(R.id.tv_title)
        tvContent = findViewById(R.id.tv_content)
        tvTitle.text = title
        tvContent.text = content
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // Passing this lets the callback use the dialog, for example to read its title or
            // content, before dismiss runs.
            run.invoke(this)
            dismiss()
        }
    }
}
