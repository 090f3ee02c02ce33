/*
 * Shows one card per category statistic with an icon, label and count, and highlights the card
 * whose category equals the selected one. submitData replaces the list and selection together and
 * rebinds every card. updateSelection rebinds only the previously and newly selected cards. A tap
 * only passes the card's category to the constructor callback; the adapter does not move its own
 * highlight, so the caller must follow up with updateSelection or submitData.
 */
package com.velleno.p6slite.activity.cloud.adapter

import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.velleno.p6slite.R
import com.velleno.p6slite.model.cloud.CloudReportCategory
import com.velleno.p6slite.model.cloud.CloudReportCategoryStat

/**
 * 云端报告类型卡片列表。
 */
class CloudDailyReportCategoryAdapter(
    private val onCategoryClick: (CloudReportCategory) -> Unit
) : RecyclerView.Adapter<CloudDailyReportCategoryAdapter.CategoryViewHolder>() {

    /**
     * Holds the adapter's own copy of the submitted elements, so the caller's list can change
     * without affecting what is displayed until the next submitData.
     */
    private val items = mutableListOf<CloudReportCategoryStat>()
    /**
     * Starts at ALL and may name a category with no card in items, in which case no card is
     * highlighted.
     */
    private var selectedCategory: CloudReportCategory = CloudReportCategory.ALL

    init {
        // Stable ids let RecyclerView keep each card tied to its category across
        // notifyDataSetChanged; getItemId supplies them.
        setHasStableIds(true)
    }

    fun submitData(data: List<CloudReportCategoryStat>, selected: CloudReportCategory) {
        items.clear()
        items.addAll(data)
        selectedCategory = selected
        // The whole list may have changed, so every card is rebound rather than compared item by
        // item.
        notifyDataSetChanged()
    }

    fun updateSelection(category: CloudReportCategory) {
        // Reselecting the current category leaves nothing to redraw.
        if (selectedCategory == category) {
            return
        }
        // The old index must be looked up before selectedCategory is reassigned, since the search
        // keys on that field. Example: moving from HUMAN at position 1 to VEHICLE at 3 refreshes
        // positions 1 and 3 only.
        val previousIndex = items.indexOfFirst { it.category == selectedCategory }
        selectedCategory = category
        val currentIndex = items.indexOfFirst { it.category == selectedCategory }
        // An index of -1 means that category has no card, so there is nothing to refresh.
        if (previousIndex >= 0) {
            notifyItemChanged(previousIndex)
        }
        if (currentIndex >= 0) {
            notifyItemChanged(currentIndex)
        }
    }

    /**
     * The id comes from the category's enum ordinal rather than the position, so a card keeps its
     * id when the list is reordered.
     */
    override fun getItemId(position: Int): Long = items[position].category.ordinal.toLong()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_cloud_daily_report_category, parent, false)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val item = items[position]
        // The highlight is derived at bind time from selectedCategory, which is why
        // notifyItemChanged alone is enough to update it.
        holder.bind(item, item.category == selectedCategory, onCategoryClick)
    }

    override fun getItemCount(): Int = items.size

    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val root: View = itemView.findViewById(R.id.layout_category_root)
        private val iconBackground: FrameLayout =
            itemView.findViewById(R.id.layout_category_icon_bg)
        private val iconView: ImageView = itemView.findViewById(R.id.iv_category_icon)
        private val labelView: TextView = itemView.findViewById(R.id.tv_category_label)
        private val countView: TextView = itemView.findViewById(R.id.tv_category_count)

        fun bind(
            item: CloudReportCategoryStat,
            selected: Boolean,
            onCategoryClick: (CloudReportCategory) -> Unit
        ) {
            // The icon background resource also selects the highlight colors below, so PACKAGE and
            // OTHER cards share one selected color pair.
            val iconBackgroundRes = resolveIconBackground(item.category)
            if (selected) {
                bindSelectedBackground(iconBackgroundRes)
            } else {
                // Unselected cards reset to the normal background because a recycled holder may
                // still carry a selected one.
                root.setBackgroundResource(R.drawable.bg_cloud_report_category_normal)
            }
            iconBackground.setBackgroundResource(iconBackgroundRes)
            iconView.setImageResource(resolveIcon(item.category))
            labelView.text = item.label
            countView.text = item.count.toString()
            // The listener is replaced on every bind so a recycled view reports the category of
            // the item it now shows.
            root.setOnClickListener { onCategoryClick(item.category) }
        }

        private fun bindSelectedBackground(iconBackgroundRes: Int) {
            // Colors are keyed by the icon background resource; ALL's background and anything
            // unmatched fall into the default pair.
            val (bgColorRes, strokeColorRes) = when (iconBackgroundRes) {
                R.drawable.bg_cloud_report_icon_human -> {
                    R.color.cloud_report_type_human_selected_bg to
                        R.color.cloud_report_type_human_selected_stroke
                }
                R.drawable.bg_cloud_report_icon_animal -> {
                    R.color.cloud_report_type_animal_selected_bg to
                        R.color.cloud_report_type_animal_selected_stroke
                }
                R.drawable.bg_cloud_report_icon_vehicle -> {
                    R.color.cloud_report_type_vehicle_selected_bg to
                        R.color.cloud_report_type_vehicle_selected_stroke
                }
                R.drawable.bg_cloud_report_icon_other -> {
                    R.color.cloud_report_type_other_selected_bg to
                        R.color.cloud_report_type_other_selected_stroke
                }
                else -> {
                    R.color.cloud_report_type_selected_bg to
                        R.color.cloud_report_type_selected_stroke
                }
            }
            // mutate() gives this card its own drawable state, so recoloring does not affect other
            // users of the same resource. If the drawable is not a GradientDrawable, the cast
            // yields null and the root ends up with no background.
            val background = ContextCompat.getDrawable(
                root.context,
                R.drawable.bg_cloud_report_category_selected
            )?.mutate() as? GradientDrawable
            // For the stroke, a density of 2.75 gives 2.75 + 0.5 = 3.25, truncated to a 3 px
            // width.
            background?.setColor(ContextCompat.getColor(root.context, bgColorRes))
            // 描边宽度为 1dp，四舍五入到像素
            background?.setStroke(
                (root.resources.displayMetrics.density + 0.5f).toInt(),
                ContextCompat.getColor(root.context, strokeColorRes)
            )
            root.background = background
        }

        /**
         * The when covers every category without an else, so adding a category stops compilation
         * here until it is mapped; PACKAGE reuses OTHER's background.
         */
        private fun resolveIconBackground(category: CloudReportCategory): Int {
            return when (category) {
                CloudReportCategory.ALL -> R.drawable.bg_cloud_report_icon_all
                CloudReportCategory.HUMAN -> R.drawable.bg_cloud_report_icon_human
                CloudReportCategory.ANIMAL -> R.drawable.bg_cloud_report_icon_animal
                CloudReportCategory.VEHICLE -> R.drawable.bg_cloud_report_icon_vehicle
                CloudReportCategory.PACKAGE -> R.drawable.bg_cloud_report_icon_other
                CloudReportCategory.OTHER -> R.drawable.bg_cloud_report_icon_other
            }
        }

        /**
         * PACKAGE reuses OTHER's glyph; like resolveIconBackground, this mapping must be extended
         * for any new category.
         */
        private fun resolveIcon(category: CloudReportCategory): Int {
            return when (category) {
                CloudReportCategory.ALL -> R.drawable.cloud_report_v_glyph_all
                CloudReportCategory.HUMAN -> R.drawable.cloud_report_v_glyph_human
                CloudReportCategory.ANIMAL -> R.drawable.cloud_report_v_glyph_animal
                CloudReportCategory.VEHICLE -> R.drawable.cloud_report_v_glyph_vehicle
                CloudReportCategory.PACKAGE -> R.drawable.cloud_report_v_glyph_other
                CloudReportCategory.OTHER -> R.drawable.cloud_report_v_glyph_other
            }
        }
    }
}
