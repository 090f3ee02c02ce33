/*
 * Shows AI event types as a row of icons loaded with Glide. The owner either replaces the whole
 * list through submitData or changes only the selected code and enabled flag through
 * updateUiState, and both redraw every row. While enabled, the row whose code matches is marked
 * selected and shows its highlight icon when it has one. Each tap hands that row's item to the
 * listener.
 */
package com.velleno.p6slite.activity.push.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.velleno.p6slite.R
import com.velleno.p6slite.model.cloud.CloudAiEventTypeItem

class AiEventTypeAdapter(
    private val onItemClickListener: OnItemClickListener,
) : RecyclerView.Adapter<AiEventTypeAdapter.AiEventTypeViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(item: CloudAiEventTypeItem)
    }

    private val items = mutableListOf<CloudAiEventTypeItem>()
    /**
     * Code of the chosen type, compared by equality against each item's code during binding.
     */
    private var selectedCode: Int? = null
    private var isEnabledState = false

    init {
        // Stable IDs let RecyclerView keep rows matched to items across the full redraws below.
        setHasStableIds(true)
    }

    fun submitData(data: List<CloudAiEventTypeItem>, selectedCode: Int, enabled: Boolean) {
        items.clear()
        items.addAll(data)
        this.selectedCode = selectedCode
        this.isEnabledState = enabled
        notifyDataSetChanged()
    }

    fun updateUiState(selectedCode: Int?, enabled: Boolean) {
        this.selectedCode = selectedCode
        this.isEnabledState = enabled
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        // Uses the hash of the item code as the ID and falls back to the row position when the
        // code is null.
        return items[position].code?.hashCode()?.toLong() ?: position.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AiEventTypeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_ai_event_type, parent, false)
        return AiEventTypeViewHolder(view)
    }

    override fun onBindViewHolder(holder: AiEventTypeViewHolder, position: Int) {
        val item = items[position]
        // A row is shown as selected only while enabled, so disabling hides the highlight without
        // clearing selectedCode.
        holder.bind(item, isEnabledState, isEnabledState && item.code == selectedCode, onItemClickListener)
    }

    override fun getItemCount(): Int = items.size

    class AiEventTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val iconView: ImageView = itemView.findViewById(R.id.iv_ai_event_icon)
        private val badgeView: TextView = itemView.findViewById(R.id.tv_ai_event_badge)

        fun bind(
            item: CloudAiEventTypeItem,
            enabled: Boolean,
            selected: Boolean,
            onItemClickListener: OnItemClickListener,
        ) {
            val url = when {
                // A selected row whose highlight URL is null or empty keeps its normal icon.
                selected && !item.highLightUrl.isNullOrEmpty() -> item.highLightUrl
                else -> item.normalUrl
            }
            Glide.with(iconView)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(iconView)

            // 开关禁用时显示角标
            badgeView.visibility = if (enabled) View.GONE else View.VISIBLE

            itemView.contentDescription = item.msg.orEmpty()
            // Taps reach the listener even while the badge is showing.
            itemView.setOnClickListener { onItemClickListener.onItemClick(item) }
        }
    }
}
