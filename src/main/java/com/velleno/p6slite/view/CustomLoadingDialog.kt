/*
 * Shows a modal loading dialog with an animated GIF and a title, and tapping outside does not
 * cancel it. onCreate binds the views, each onStart loads the GIF, and dismiss clears the GIF.
 * setTitle only works after onCreate has run, because tvTitle is lateinit.
 */
package com.velleno.p6slite.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.velleno.p6slite.R

class CustomLoadingDialog(context: Context) :
    Dialog(context, R.style.CommonLoadingDialogStyle) {

    private lateinit var tvTitle: TextView
    private lateinit var ivLoading: ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.custom_dialog_loading)
        setCanceledOnTouchOutside(false)
        initView()
    }

    private fun initView() {
        tvTitle = findViewById(R.id.tv_title)
        ivLoading = findViewById(R.id.iv_loading)
    }

    override fun onStart() {
        super.onStart()
        Glide.with(context).asGif().load(R.raw.gif_loading).into(ivLoading)
    }

    override fun dismiss() {
        // The load is cleared before dismissing so the GIF request for this ImageView stops when
        // the dialog closes.
        Glide.with(context).clear(ivLoading)
        super.dismiss()
    }

    fun setTitle(title: String) {
        tvTitle.text = title
    }
}
