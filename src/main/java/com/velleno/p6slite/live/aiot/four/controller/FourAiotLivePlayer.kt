/*
 * Returns a fixed quality value of 1 when isW84, isG84 or isXF5HDevice matches, ignoring
 * qualityBean; any other device gets BaseAiotPlayer's getQuality result.
 */
package com.velleno.p6slite.live.aiot.four.controller

import android.view.View
import com.velleno.p6slite.live.aiot.controller.BaseAiotPlayer
import com.velleno.p6slite.model.QualityBean
import com.velleno.p6slite.utils.DeviceUtils

class FourAiotLivePlayer(rootView: View?) : BaseAiotPlayer(rootView) {
    override fun getQuality(qualityBean: QualityBean?): Int {
        return if (DeviceUtils.isW84(mDeviceInfo) || DeviceUtils.isG84(mDeviceInfo) ||  DeviceUtils.isXF5HDevice(mDeviceInfo)) {
            1
        } else {
            super.getQuality(qualityBean)
        }
    }

}
