/*
 * Makes the player report a quality value of 1 for devices that match isW84, isG84 or
 * isXF5HDevice, and returns the BaseAiotPlayer result for all other devices.
 */
package com.velleno.p6slite.live.aiot.eight.controller

import android.annotation.SuppressLint
import android.view.View
import com.velleno.p6slite.live.aiot.controller.BaseAiotPlayer
import com.velleno.p6slite.model.QualityBean
import com.velleno.p6slite.utils.DeviceUtils

@SuppressLint("CheckResult")
class FakerEightAiotLivePlayer(rootView: View) : BaseAiotPlayer(rootView) {

    /**
     * For the three matched devices, qualityBean is never read; it is only passed to super in the
     * else branch.
     */
    override fun getQuality(qualityBean: QualityBean?): Int {
        val fluency = when {
            DeviceUtils.isW84(mDeviceInfo) -> {
                1
            }
            DeviceUtils.isG84(mDeviceInfo) -> {
                1
            }
            DeviceUtils.isXF5HDevice(mDeviceInfo) -> {
                1
            }
            else -> {
                super.getQuality(qualityBean)
            }
        }
        return fluency
    }

}
