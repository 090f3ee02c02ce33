/*
 * Sets the device's 4G-expired flag whenever SimUtils.xunBaoNotExpired returns true for the cached
 * card's xunBaoInfo.
 */
package com.velleno.p6slite.helper.sim.hometip;

import com.velleno.p6slite.helper.sim.SimManager;
import com.velleno.p6slite.helper.sim.SimUtils;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.SimCardInfo;

public class XunBaoHomeStatusController {
    private String mIccid;
    private DeviceInfo mDeviceInfo;

    public XunBaoHomeStatusController(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
        mIccid = deviceInfo.iccid;
    }

    public void init() {
        SimCardInfo info = SimManager.getInstance().getSimCardInfo(mIccid);
        // A false result leaves DeviceInfo untouched, because nothing here clears the flag.
        if (SimUtils.xunBaoNotExpired(info.xunBaoInfo)) {
            mDeviceInfo.setBool4gExpired(true);
        }
    }
}
