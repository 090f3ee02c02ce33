/*
 * Holds at most one promotion and shows it as a single row with its time, description and a
 * thumbnail loaded with Glide. submitPromotion swaps the held item and sends RecyclerView the
 * notification that matches the change, so the notifications agree with getItemCount. A tap on the
 * row hands the item to the listener.
 */
package com.velleno.p6slite.activity.push.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.velleno.p6slite.R
import com.velleno.p6slite.activity.push.controller.CloudPromotionItem
import com.velleno.p6slite.widget.RoundedGifImageView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PromotionAdapter(
    private val onItemClick: OnPromotionClickListener,
) : RecyclerView.Adapter<PromotionAdapter.PromotionViewHolder>() {

    interface OnPromotionClickListener {
        fun onClick(item: CloudPromotionItem)
    }

    private var promotion: CloudPromotionItem? = null

    fun submitPromotion(item: CloudPromotionItem?) {
        val previous = promotion
        promotion = item
        when {
            // Old and new both present means an update in place, only the old one means removal,
            // and only the new one means insertion. Null to null sends nothing, which matches a
            // count that stays at 0.
            previous != null && item != null -> notifyItemChanged(0)
            previous != null -> notifyItemRemoved(0)
            item != null -> notifyItemInserted(0)
        }
    }

    fun hasPromotion(): Boolean = promotion != null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PromotionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_push_promotion, parent, false)
        return PromotionViewHolder(view)
    }

    override fun onBindViewHolder(holder: PromotionViewHolder, position: Int) {
        // Position is ignored because position 0 is the only one that can exist.
        promotion?.let { holder.bind(it, onItemClick) }
    }

    override fun getItemCount(): Int = if (promotion == null) 0 else 1

    class PromotionViewHolder(
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {
        private val timeView: TextView = itemView.findViewById(R.id.tv_promotion_time)
        private val descriptionView: TextView = itemView.findViewById(R.id.tv_promotion_description)
        private val thumbnailView: RoundedGifImageView = itemView.findViewById(R.id.iv_promotion_thumbnail)

        fun bind(item: CloudPromotionItem, onItemClick: OnPromotionClickListener) {
            timeView.text = formatTime(item.eventTime)
            descriptionView.text = item.des.orEmpty()

            Glide.with(itemView)
                .load(item.smallPictureUrl)
                .placeholder(R.drawable.zhanwei)
                .into(thumbnailView)

            itemView.setOnClickListener { onItemClick.onClick(item) }
        }

        private fun formatTime(eventTime: Long): String {
            // Formats the epoch millis as time of day in the default time zone and drops the date,
            // so an event at 14:05:09 shows as 14:05:09.
            return TIME_FORMAT.format(Date(eventTime))
        }
    }

    companion object {
        /**
         * One formatter, built with the default locale, is shared by every holder.
         */
        private val TIME_FORMAT = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
    }
}
