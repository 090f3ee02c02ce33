/*
 * Marks the device as 4G-expired when its common SIM info is no longer valid. The lookup key comes
 * from DeviceUtils.getIccidOrImei. init() uses the IMEI-based check or the regular expiry check
 * depending on DeviceUtils.isImeiDevice.
 */
package com.velleno.p6slite.helper.sim.hometip;

import com.velleno.p6slite.helper.sim.SimManager;
import com.velleno.p6slite.helper.sim.SimUtils;
import com.velleno.p6slite.model.CommonSimInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.SimCardInfo;
import com.velleno.p6slite.utils.DeviceUtils;

public class CommonSimHomeStatusController {
    private String mIccid;
    private DeviceInfo deviceInfo;

    public CommonSimHomeStatusController(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        // The key is chosen once here, so init() uses the iccid or IMEI the device had when this
        // controller was built.
        this.mIccid = DeviceUtils.getIccidOrImei(deviceInfo);
    }

    public void init() {
        SimCardInfo simCardInfo = SimManager.getInstance().getSimCardInfo(mIccid);
        CommonSimInfo commonSimInfo = simCardInfo.commonSimInfo;
        boolean isNotExpired;
        if (DeviceUtils.isImeiDevice(deviceInfo)) {
            isNotExpired = SimUtils.commonSimNotExpiredByImei(commonSimInfo);
        } else {
            isNotExpired = SimUtils.commonSimNotExpired(commonSimInfo);
        }
        if (!isNotExpired) {
            // Only true is ever written, so a valid card leaves the flag as it was.
            deviceInfo.setBool4gExpired(true);
        }
    }
}
