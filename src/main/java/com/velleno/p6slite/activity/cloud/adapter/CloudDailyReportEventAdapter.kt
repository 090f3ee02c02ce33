/*
 * Shows report events as timeline rows. Each row has either one time or a start and end time, an
 * AI icon or a plain dot as its node, a title, a formatted message count and a rounded thumbnail,
 * and a tap anywhere on the row goes to the callback given to the constructor. submitList replaces
 * the data and redraws every row. onBindViewHolder then fills the holder through bind and sets its
 * bottom margin, so the last row has no gap below it.
 */
package com.velleno.p6slite.activity.cloud.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.velleno.p6slite.MyApplication
import com.velleno.p6slite.R
import com.velleno.p6slite.model.cloud.CloudReportEventItem
import com.velleno.p6slite.model.cloud.CloudReportEventNodeStyle
import com.velleno.p6slite.model.cloud.CloudReportEventTimeStyle
import com.velleno.p6slite.utils.ScreenUtils

/**
 * 日报事件列表适配器
 */
class CloudDailyReportEventAdapter(
    private val onVideoClick: (CloudReportEventItem) -> Unit
) : RecyclerView.Adapter<CloudDailyReportEventAdapter.EventViewHolder>() {

    /**
     * Owned by the adapter: submitList copies the caller's entries into it, so later adds or
     * removes on the caller's list show only after the next submitList.
     */
    private val items = mutableListOf<CloudReportEventItem>()

    /**
     * notifyDataSetChanged makes every visible row rebind, with no diffing or animation; an empty
     * list clears the view.
     */
    fun submitList(data: List<CloudReportEventItem>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_cloud_daily_report_event, parent, false)
        return EventViewHolder(view)
    }

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        // The margin is set again on every bind because holders are recycled, and a holder that
        // was once the last row may now sit mid-list. For example, with 5 items only position 4
        // gets margin 0.
        holder.bind(items[position], onVideoClick)
        holder.updateItemSpacing(position == itemCount - 1)
    }

    override fun getItemCount(): Int = items.size

    class EventViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val layoutRangeTime: View = itemView.findViewById(R.id.layout_event_range_time)
        private val tvSingleTime: TextView = itemView.findViewById(R.id.tv_event_single_time)
        private val tvStartTime: TextView = itemView.findViewById(R.id.tv_event_start_time)
        private val tvEndTime: TextView = itemView.findViewById(R.id.tv_event_end_time)
        private val ivEventAi: ImageView = itemView.findViewById(R.id.iv_event_ai)
        private val viewEventDot: View = itemView.findViewById(R.id.view_event_dot)
        private val tvEventTitle: TextView = itemView.findViewById(R.id.tv_event_title)
        private val tvEventCount: TextView = itemView.findViewById(R.id.tv_event_count)
        private val layoutThumbnail: View = itemView.findViewById(R.id.layout_event_thumbnail)
        private val ivThumbnail: ImageView = itemView.findViewById(R.id.iv_event_thumbnail)
        private val ivPlay: ImageView = itemView.findViewById(R.id.iv_event_play)
        /**
         * Converted from the 10dp constant once per holder and reused for every thumbnail load
         * into it.
         */
        private val thumbnailCornerRadiusPx = ScreenUtils.dip2px(itemView.context, THUMBNAIL_CORNER_RADIUS_DP)

        fun bind(item: CloudReportEventItem, onVideoClick: (CloudReportEventItem) -> Unit) {
            bindTime(item)
            bindNode(item)
            tvEventTitle.text = item.title
            tvEventCount.text = itemView.context.getString(
                R.string.cloud_report_message_count_format,
                item.messageCount
            )
            // The listener is replaced on each bind so the lambda captures this item and not one
            // from an earlier binding of a recycled holder.
            bindThumbnail(item)

            // 卡片点击 = 视频逻辑
            itemView.setOnClickListener { onVideoClick(item) }
        }

        /**
         * An empty thumbnailUrl loads the default drawable resource instead of a URL, and the same
         * drawable shows while loading and on failure. CenterCrop runs before RoundedCorners, so
         * the image fills the view before its corners are rounded.
         */
        private fun bindThumbnail(item: CloudReportEventItem) {
            Glide.with(itemView)
                .load(item.thumbnailUrl.ifEmpty { R.drawable.device_bg_default })
                .transform(CenterCrop(), RoundedCorners(thumbnailCornerRadiusPx))
                .placeholder(R.drawable.device_bg_default)
                .error(R.drawable.device_bg_default)
                .into(ivThumbnail)
        }

        /**
         * Both branches set the visibility of both views because a recycled holder may still show
         * the other style; any style other than RANGE uses the single time view.
         */
        private fun bindTime(item: CloudReportEventItem) {
            if (item.timeStyle == CloudReportEventTimeStyle.RANGE) {
                layoutRangeTime.visibility = View.VISIBLE
                tvSingleTime.visibility = View.GONE
                tvStartTime.text = item.startTime
                // A null endTime shows as empty text, so the range still shows the start time.
                tvEndTime.text = item.endTime.orEmpty()
            } else {
                layoutRangeTime.visibility = View.GONE
                tvSingleTime.visibility = View.VISIBLE
                tvSingleTime.text = item.startTime
            }
        }

        /**
         * Exactly one node marker is visible: AI shows the icon, and every other style shows the
         * dot.
         */
        private fun bindNode(item: CloudReportEventItem) {
            if (item.nodeStyle == CloudReportEventNodeStyle.AI) {
                ivEventAi.visibility = View.VISIBLE
                viewEventDot.visibility = View.GONE
            } else {
                ivEventAi.visibility = View.GONE
                viewEventDot.visibility = View.VISIBLE
            }
        }

        fun updateItemSpacing(isLastItem: Boolean) {
            // The cast expects RecyclerView.LayoutParams on the item view. Assigning the params
            // back on the last line makes the changed margin take effect.
            val params = itemView.layoutParams as RecyclerView.LayoutParams
            params.bottomMargin = if (isLastItem) {
                0
            } else {
                // Non-last rows get an 18dp gap converted by ScreenUtils.dip2px.
                ScreenUtils.dip2px(MyApplication.app, ITEM_GAP_DP)
            }
            itemView.layoutParams = params
        }
    }

    companion object {
        private const val ITEM_GAP_DP = 18f
        private const val THUMBNAIL_CORNER_RADIUS_DP = 10f
    }
}
