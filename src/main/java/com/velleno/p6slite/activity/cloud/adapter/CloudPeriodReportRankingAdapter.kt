/*
 * Shows ranked entries as rows with the rank number, title, subtitle and count. Ranks 1 to 3 each
 * get their own background drawable and index colour, and every other rank shares a normal style.
 * submitList replaces the data and redraws. Each bind resets the spacing, background, index colour
 * and all texts, so a recycled row never keeps an earlier rank's look.
 */
package com.velleno.p6slite.activity.cloud.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.velleno.p6slite.MyApplication
import com.velleno.p6slite.R
import com.velleno.p6slite.model.cloud.CloudPeriodRankingItem
import com.velleno.p6slite.utils.ScreenUtils

class CloudPeriodReportRankingAdapter : RecyclerView.Adapter<CloudPeriodReportRankingAdapter.RankingViewHolder>() {

    private val items = mutableListOf<CloudPeriodRankingItem>()

    fun submitList(data: List<CloudPeriodRankingItem>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RankingViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_cloud_period_ranking, parent, false)
        return RankingViewHolder(view)
    }

    override fun onBindViewHolder(holder: RankingViewHolder, position: Int) {
        // The first-row flag comes from the list position, but the shown rank and its styling come
        // from item.rank, so list order and rank numbers are not tied together.
        holder.bind(items[position], position == 0)
    }

    override fun getItemCount(): Int = items.size

    class RankingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val layoutRoot: View = itemView.findViewById(R.id.layout_period_rank_root)
        private val tvIndex: TextView = itemView.findViewById(R.id.tv_period_rank_index)
        private val tvTitle: TextView = itemView.findViewById(R.id.tv_period_rank_item_title)
        private val tvSubtitle: TextView = itemView.findViewById(R.id.tv_period_rank_item_subtitle)
        private val tvCount: TextView = itemView.findViewById(R.id.tv_period_rank_count)

        fun bind(item: CloudPeriodRankingItem, isFirstItem: Boolean) {
            bindSpacing(isFirstItem)
            // The background and index colour are both picked from the same rank, so a row always
            // pairs the matching drawable and colour.
            layoutRoot.setBackgroundResource(resolveRankingBackground(item.rank))
            tvIndex.text = item.rank.toString()
            tvIndex.setTextColor(resolveRankingIndexColor(item.rank))
            tvTitle.text = item.title
            tvSubtitle.text = item.subtitle
            tvCount.text = item.count.toString()
        }

        private fun bindSpacing(isFirstItem: Boolean) {
            // Same fallback as the insight rows: existing margin params are reused, and otherwise
            // match-parent, wrap-content RecyclerView params are created.
            val params = itemView.layoutParams as? ViewGroup.MarginLayoutParams
                ?: RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )
            params.topMargin = if (isFirstItem) {
                0
            } else {
                // Rows after the first get a 12dp top gap, smaller than the 18dp used by the
                // insight list.
                ScreenUtils.dip2px(MyApplication.app, 12f)
            }
            itemView.layoutParams = params
        }

        /**
         * Maps the rank to a colour resource and resolves it against the item view's context. Rank
         * 1 uses primary, and ranks 2 and 3 use the human and vehicle category colours. Any other
         * value, including 0 or a negative rank, falls back to text_primary.
         */
        private fun resolveRankingIndexColor(rank: Int): Int {
            val colorRes = when (rank) {
                1 -> R.color.cloud_report_primary
                2 -> R.color.cloud_report_category_human
                3 -> R.color.cloud_report_category_vehicle
                else -> R.color.cloud_report_text_primary
            }
            return ContextCompat.getColor(itemView.context, colorRes)
        }

        /**
         * Returns a drawable resource id rather than a drawable. Ranks 4 and above, and also 0 or
         * negative ranks, get the normal background.
         */
        private fun resolveRankingBackground(rank: Int): Int {
            return when (rank) {
                1 -> R.drawable.bg_cloud_report_rank_first
                2 -> R.drawable.bg_cloud_report_rank_second
                3 -> R.drawable.bg_cloud_report_rank_third
                else -> R.drawable.bg_cloud_report_rank_normal
            }
        }
    }
}
