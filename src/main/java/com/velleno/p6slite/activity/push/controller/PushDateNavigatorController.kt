/*
 * Runs a one-day date switcher with previous and next buttons and also fetches the current
 * promotion. The selected day is kept as start and end timestamps. After each change the label and
 * the state of the next button are redrawn, and moves made with the buttons are reported to the
 * listener. The buttons respond only after init, and release drops later promotion responses.
 */
package com.velleno.p6slite.activity.push.controller

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.velleno.p6slite.R
import com.velleno.p6slite.gson.GsonUtils
import com.velleno.p6slite.http.EasyCallBack
import com.velleno.p6slite.http.MsgHttp
import com.velleno.p6slite.http.MsgHttpSelector

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import okhttp3.Request

class PushDateNavigatorController(
    private val context: Context,
    private val dateView: TextView,
    private val previousButton: ImageView,
    private val nextButton: ImageView,
    private val listener: DateRangeChangeListener,
) {

    interface DateRangeChangeListener {
        fun onDateRangeChanged(startTime: Long, endTime: Long)
    }

    interface PromotionCallback {
        fun onSuccess(promotion: CloudPromotionItem?)

        fun onFailed()
    }

    /**
     * Both bounds start on today, running from midnight to 23:59:59.999 local time.
     */
    private var selectedStartTime = dayStartTime(System.currentTimeMillis())
    private var selectedEndTime = dayEndTime(System.currentTimeMillis())
    private var isReleased = false

    fun init() {
        previousButton.setOnClickListener { moveDateBy(-1) }
        nextButton.setOnClickListener { moveDateBy(1) }
        renderDate()
    }

    fun onDateSelected(startTime: Long, endTime: Long) {
        // Rejects a non-positive start or an end before the start and keeps the current range. A
        // change made here is redrawn but not passed to the listener.
        if (startTime <= 0 || endTime < startTime) return
        selectedStartTime = startTime
        selectedEndTime = endTime
        renderDate()
    }

    fun loadPromotion(callback: PromotionCallback) {
        val request = Request.Builder()
            .url(MsgHttpSelector.getUrl("", "/dispose-server/api/v2/msg/get-promotion"))
            .get()
            .build()
        MsgHttp.getInstance().requestWithRawCallback(request, object : EasyCallBack() {
            override fun onSuccess(result: String) {
                if (isReleased) return
                val root = GsonUtils.fromJson(result, CloudPromotionResponse::class.java)
                // The code is compared as text, so any code other than 200, or a failed parse,
                // goes to onFailed. A 200 response without data passes null.
                when (root?.code?.toString()) {
                    "200" -> callback.onSuccess(root?.data)
                    else -> callback.onFailed()
                }
            }

            override fun onFail(status: Int, msg: String): Boolean {
                if (!isReleased) {
                    callback.onFailed()
                }
                return true
            }
        })
    }

    fun release() {
        isReleased = true
    }

    private fun moveDateBy(days: Int) {
        // Forward moves stop at today, while backward moves are always allowed.
        if (days > 0 && isSelectedToday()) return
        val newStartTime = shiftDate(selectedStartTime, days)
        // Blocks any move whose new day would come after today. A one-day step forward from
        // yesterday lands on today and passes.
        if (dayStartTime(newStartTime) > todayStartTime()) return
        // Shifting each bound by calendar days keeps its time of day, so a range from 00:00 to
        // 23:59:59.999 stays a full day.
        val newEndTime = shiftDate(selectedEndTime, days)
        onDateSelected(newStartTime, newEndTime)
        listener.onDateRangeChanged(newStartTime, newEndTime)
    }

    private fun renderDate() {
        if (isSelectedToday()) {
            dateView.setText(R.string.today)
        } else {
            dateView.text = DATE_FORMAT.format(selectedStartTime)
        }

        val isToday = isSelectedToday()
        // On today the next button is disabled and dimmed to 40% opacity.
        nextButton.isEnabled = !isToday
        nextButton.alpha = if (isToday) DISABLED_ALPHA else ENABLED_ALPHA
    }

    private fun isSelectedToday(): Boolean {
        return dayStartTime(selectedStartTime) == todayStartTime()
    }

    private fun todayStartTime(): Long {
        return dayStartTime(System.currentTimeMillis())
    }

    private fun shiftDate(time: Long, days: Int): Long {
        return Calendar.getInstance().apply {
            timeInMillis = time
            // Calendar.add carries across months and years, so adding -1 to March 1 gives the last
            // day of February.
            add(Calendar.DATE, days)
        }.timeInMillis
    }

    private fun dayStartTime(time: Long): Long {
        return Calendar.getInstance().apply {
            timeInMillis = time
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }.timeInMillis
    }

    private fun dayEndTime(time: Long): Long {
        return Calendar.getInstance().apply {
            timeInMillis = time
            set(Calendar.HOUR_OF_DAY, 23)
            set(Calendar.MINUTE, 59)
            set(Calendar.SECOND, 59)
            set(Calendar.MILLISECOND, 999)
        }.timeInMillis
    }

    companion object {
        private val DATE_FORMAT = SimpleDateFormat("M-d", Locale.getDefault())
        private const val ENABLED_ALPHA = 1f
        private const val DISABLED_ALPHA = 0.4f
    }
}
