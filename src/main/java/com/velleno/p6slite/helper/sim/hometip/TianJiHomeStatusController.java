/*
 * Sets the device's 4G-expired flag when the cached TianJi end_time, in seconds, is earlier than
 * the current time. Unlike the row controller, it has no view and no separate empty or "0" check.
 */
package com.velleno.p6slite.helper.sim.hometip;

import com.velleno.p6slite.helper.sim.SimManager;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.SimCardInfo;

public class TianJiHomeStatusController {
    private String mIccid;
    private DeviceInfo mDeviceInfo;

    public TianJiHomeStatusController(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
        mIccid = deviceInfo.iccid;
    }

    public void init() {
        SimCardInfo info = SimManager.getInstance().getSimCardInfo(mIccid);
        if (info != null && info.tianJiCardInfo != null) {
            try {
                // end_time is in seconds
                Long end_time = Long.parseLong(info.tianJiCardInfo.data.end_time);
                Long currentTime = System.currentTimeMillis() / 1000;
                if (end_time - currentTime < 0) {
                    mDeviceInfo.setBool4gExpired(true);
                }
            } catch (Exception e) {
            }
        }
    }
}
