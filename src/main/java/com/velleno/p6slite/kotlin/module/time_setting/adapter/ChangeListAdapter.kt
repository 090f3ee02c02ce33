/*
 * Renders a list of strings as rows and puts a checkmark image on the row at the given index.
 * Tapping any other row reports that row's text and index to the callback, while tapping the
 * marked row does nothing.
 */
package com.velleno.p6slite.kotlin.module.time_setting.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velleno.p6slite.R
import com.velleno.p6slite.kotlin.click

class ChangeListAdapter(data: List<String>,
                        val position: Int,
                        val run: (item: String, pos: Int) -> Unit):
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_change_list, data.toMutableList()) {

    override fun convert(holder: BaseViewHolder, item: String) {
        val tvBoxValue = holder.itemView.findViewById<TextView>(R.id.tv_box_value)
        tvBoxValue.text = item

        if (holder.layoutPosition == position){
            holder.itemView.findViewById<ImageView>(R.id.img_box).visibility = View.VISIBLE
        }else{
            // INVISIBLE rather than GONE keeps the image's space, so unmarked rows stay aligned
            // with the marked one.
            holder.itemView.findViewById<ImageView>(R.id.img_box).visibility = View.INVISIBLE
        }


        holder.itemView.click {
            if (holder.layoutPosition != position) {
                run.invoke(item, holder.layoutPosition)
            }
        }
    }
}
