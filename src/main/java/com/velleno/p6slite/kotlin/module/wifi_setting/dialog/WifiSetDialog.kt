/*
 * Shows a countdown dialog that cannot be cancelled and counts seconds from 1 up to max on a
 * circle progress view and a label, then calls run and closes. A main-looper Handler posts a
 * message to itself once a second. Each message increments index, and once index exceeds max it
 * calls run and dismiss instead of posting again. Overriding dismiss clears pending messages, so
 * the loop stops however the dialog closes.
 */
package com.velleno.p6slite.kotlin.module.wifi_setting.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.TextView

import com.velleno.p6slite.R
import com.velleno.p6slite.kotlin.findText
import com.velleno.p6slite.view.CircleProgressView

class WifiSetDialog(
    context: Context, val max: Int, val run: () -> Unit
) : Dialog(context, R.style.DialogTheme) {

    /**
     * These lazy views are first read in onCreate after setContentView, so the lookup finds them
     * in the inflated layout.
     */
    private val cpv: CircleProgressView by lazy { findViewById(R.id.cpv_progress) }
    private val tp: TextView by lazy { findText(R.id.tv_progress)!! }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_wifi_set)
        // Back press and outside taps cannot close the dialog mid-count.
        setCancelable(false)

        cpv.maxProgress = max
        cpv.setProgColor(R.color.toolbar_view_landscape_bg)
        setProgress()

        // The first tick comes one second after creation, while "1s" is already shown.
        handler.sendMessageDelayed(handler.obtainMessage(), 1000)
    }

    private var index = 1
    @SuppressLint("SetTextI18n")
    private fun setProgress() {
        cpv.progress = index
        tp.text = "${index}s"
    }

    private val handler by lazy {
        object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // With max = 3: "1s" at start, "2s" after 1 s, "3s" after 2 s, and after 3 s index
                // becomes 4 > 3, so run fires and the dialog closes.
                index++
                if (index > max) {
                    run()
                    dismiss()
                } else {
                    setProgress()
                    sendMessageDelayed(obtainMessage(), 1000)
                }
            }
        }
    }

    override fun dismiss() {
        // Passing null removes every pending message, so no tick can update the views or call run
        // after the dialog is gone.
        handler.removeCallbacksAndMessages(null)
        super.dismiss()
    }
}
