/*
 * Shows summary lines. Each row is a time label in the report primary colour, then a space, then
 * the summary text, and a spacer view under the row is hidden for the last row only. submitList
 * replaces the whole list and redraws. onBindViewHolder passes whether the row is last, so the
 * spacer state is reset on every rebind of a recycled holder.
 */
package com.velleno.p6slite.activity.cloud.adapter

import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.velleno.p6slite.R
import com.velleno.p6slite.model.cloud.CloudReportSummaryItem

/**
 * 日报总结区域适配器
 */
class CloudDailyReportSummaryAdapter : RecyclerView.Adapter<CloudDailyReportSummaryAdapter.SummaryViewHolder>() {

    private val items = mutableListOf<CloudReportSummaryItem>()

    fun submitList(data: List<CloudReportSummaryItem>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SummaryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_cloud_daily_report_summary, parent, false)
        return SummaryViewHolder(view)
    }

    override fun onBindViewHolder(holder: SummaryViewHolder, position: Int) {
        // Last-ness comes from the position, so only the final item hides its spacer; with a
        // single item, that item hides it.
        holder.bind(items[position], position == itemCount - 1)
    }

    override fun getItemCount(): Int = items.size

    class SummaryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvContent: TextView = itemView.findViewById(R.id.tv_summary_content)
        private val viewSpacer: View = itemView.findViewById(R.id.view_summary_spacer)

        fun bind(item: CloudReportSummaryItem, isLastItem: Boolean) {
            val context = itemView.context
            // The span covers only the range from 0 to timeText.length and is set before the space
            // and content are appended. SPAN_EXCLUSIVE_EXCLUSIVE keeps the appended text from
            // taking the colour. For example, a timeText of "08:30" colours characters 0 to 4
            // only.
            val content = SpannableStringBuilder().apply {
                append(item.timeText)
                setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(context, R.color.cloud_report_primary)),
                    0,
                    item.timeText.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                append(" ")
                append(item.content)
            }
            tvContent.text = content
            viewSpacer.visibility = if (isLastItem) View.GONE else View.VISIBLE
        }
    }
}
