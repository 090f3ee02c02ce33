/*
 * Sets the device's 4G-expired flag when the cached YiLian rate_plan_expire time has passed. It
 * uses the same lookup and checks as the YiLian row controller but writes to DeviceInfo instead of
 * a view. init() returns early on an empty iccid or a missing card, and the flag is only ever set
 * to true.
 */
package com.velleno.p6slite.helper.sim.hometip;

import android.text.TextUtils;

import com.velleno.p6slite.helper.sim.SimManager;
import com.velleno.p6slite.helper.sim.SimUtils;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.YiLianCardInfo;

public class YiLianHomeStatusController {
    private String mIccid;
    private DeviceInfo mDeviceInfo;

    public YiLianHomeStatusController(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
        mIccid = deviceInfo.iccid;
    }

    public void init() {
        if (TextUtils.isEmpty(mIccid)) {
            return;
        }
        YiLianCardInfo cardInfo = SimManager.getInstance().getYiLianInfo(mIccid);
        if (cardInfo != null) {
            initStatus(cardInfo);
        }
    }

    private void initStatus(YiLianCardInfo yiLianCardInfo) {
        if (yiLianCardInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(yiLianCardInfo.rate_plan_expire)) {
            // An expiry 5000 ms before now gives -5000 and sets the flag. Equal times give 0 and
            // are not treated as expired.
            long timeDiff = SimUtils.getExpireTime(yiLianCardInfo.rate_plan_expire) - System.currentTimeMillis();
            if (timeDiff < 0) {
                mDeviceInfo.setBool4gExpired(true);
            }
        }
    }
}
