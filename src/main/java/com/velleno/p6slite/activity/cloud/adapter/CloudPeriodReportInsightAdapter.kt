/*
 * Lists period insights as one text per row, with the title in bold followed by the description.
 * Every row except the first gets a top margin. submitList replaces all data and redraws. Each
 * bind first resets the spacing and then builds the styled text again, so recycled holders don't
 * keep an earlier row's margin.
 */
package com.velleno.p6slite.activity.cloud.adapter

import android.graphics.Typeface
import android.text.Spanned
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velleno.p6slite.MyApplication
import com.velleno.p6slite.R
import com.velleno.p6slite.model.cloud.CloudPeriodInsightItem
import com.velleno.p6slite.utils.ScreenUtils

class CloudPeriodReportInsightAdapter : RecyclerView.Adapter<CloudPeriodReportInsightAdapter.InsightViewHolder>() {

    private val items = mutableListOf<CloudPeriodInsightItem>()

    fun submitList(data: List<CloudPeriodInsightItem>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InsightViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_cloud_period_insight, parent, false)
        return InsightViewHolder(view)
    }

    override fun onBindViewHolder(holder: InsightViewHolder, position: Int) {
        // Only position 0 counts as first, so the list starts with no top gap.
        holder.bind(items[position], position == 0)
    }

    override fun getItemCount(): Int = items.size

    class InsightViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvContent: TextView = itemView.findViewById(R.id.tv_period_insight_content)

        fun bind(item: CloudPeriodInsightItem, isFirstItem: Boolean) {
            bindSpacing(isFirstItem)
            // The title and description are joined with a space and then trimmed, so an empty
            // title leaves only the description without a leading space. The bold span below is
            // then skipped.
            val fullText = "${item.title} ${item.description}".trim()
            val spannable = SpannableStringBuilder(fullText)
            if (item.title.isNotEmpty()) {
                // Bold covers the first title.length characters. For example, the title "Peak"
                // with any description makes characters 0 to 3 bold.
                spannable.setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    item.title.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            tvContent.text = spannable
        }

        private fun bindSpacing(isFirstItem: Boolean) {
            // Uses the item view's margin params when it has them. Otherwise it builds
            // match-parent, wrap-content RecyclerView params so the margin can still be applied.
            val params = itemView.layoutParams as? ViewGroup.MarginLayoutParams
                ?: RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
            params.topMargin = if (isFirstItem) {
                0
            } else {
                // Rows after the first get an 18dp top gap; the first row gets 0.
                ScreenUtils.dip2px(MyApplication.app, 18f)
            }
            itemView.layoutParams = params
        }
    }
}
