/*
 * Binds each scanned Wi-Fi entry to a row showing its SSID and a signal icon. The icon comes from
 * a lock or no-lock set depending on the entry's authentication. A check mark appears beside the
 * SSID that matches currWifiName. Tapping a row hands the current network name and the tapped
 * entry to the run callback.
 */
package com.velleno.p6slite.kotlin.module.wifi_setting

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velleno.p6slite.R
import com.velleno.p6slite.kotlin.click
import com.velleno.p6slite.kotlin.setRightImage
import com.velleno.p6slite.model.WifiInfoBean

class WifiSettingAdapter(
    data: MutableList<WifiInfoBean>?,
    val run: (String, WifiInfoBean) -> Unit
) : BaseQuickAdapter<WifiInfoBean, BaseViewHolder>(R.layout.item_wifi_state, data) {

    /**
     * Only read when a row binds or is tapped, so changing it does not redraw rows that are
     * already shown until they bind again.
     */
    var currWifiName: String = ""

    override fun convert(holder: BaseViewHolder, item: WifiInfoBean) {
        val tvWifi = holder.itemView.findViewById<TextView>(R.id.tv_wifi)
        val ivWifi = holder.itemView.findViewById<ImageView>(R.id.iv_wifi)
        tvWifi.text = item.getSSID()
        val value = item.getSignalValue()
        val intValue = value.toInt()
        // A null, empty or "OPEN" authentication counts as unsecured and picks the icons without a
        // lock.
        val rid = if (item.getAuthentication().isNullOrEmpty() || item.getAuthentication() == "OPEN") {
            // Higher signal gives a lower icon suffix: 80 gives _1, 60 gives _2, 30 gives _3 and
            // 10 gives _4.
            when {
                intValue >= 75 -> R.mipmap.wifi_strength_1
                intValue >= 50 -> R.mipmap.wifi_strength_2
                intValue >= 25 -> R.mipmap.wifi_strength_3
                else -> R.mipmap.wifi_strength_4
            }
        } else {
            when {
                intValue >= 75 -> R.mipmap.wifi_strength_lock_1
                intValue >= 50 -> R.mipmap.wifi_strength_lock_2
                intValue >= 25 -> R.mipmap.wifi_strength_lock_3
                else -> R.mipmap.wifi_strength_lock_4
            }
        }
        ivWifi.setImageResource(rid)

        // A resource id of 0 is passed when the SSID does not match, so rows that are reused after
        // showing the current network are not left with a stale check mark.
        val right = if (item.getSSID() == currWifiName) R.mipmap.time_selected else 0
        tvWifi.setRightImage(right)

        // Reads currWifiName when the row is tapped, not when it was bound.
        holder.itemView.click { run.invoke(currWifiName, item) }
    }
}
