/*
 * Marks a BeiWei card's device as 4G-expired for the home screen once respBody.serviceExpired lies
 * in the past. It has no view; its only output is setBool4gExpired(true) on the DeviceInfo it was
 * given, and nothing here sets the flag back to false. init() returns early on an empty iccid or a
 * missing respBody before initStatus() compares the times.
 */
package com.velleno.p6slite.helper.sim.hometip;

import android.text.TextUtils;

import com.velleno.p6slite.helper.sim.SimManager;
import com.velleno.p6slite.helper.sim.SimUtils;
import com.velleno.p6slite.model.BeiWeiInfo;
import com.velleno.p6slite.model.DeviceInfo;

public class BeiWeiHomeStatusController {
    private String mIccid;
    private DeviceInfo mDeviceInfo;

    public BeiWeiHomeStatusController(DeviceInfo deviceInfo) {
        mDeviceInfo = deviceInfo;
        mIccid = deviceInfo.iccid;
    }

    public void init() {
        if (TextUtils.isEmpty(mIccid)) {
            return;
        }
        BeiWeiInfo cardInfo = SimManager.getInstance().getBeiWeiInfo(mIccid);
        if (cardInfo != null && cardInfo.respBody != null) {
            initStatus(cardInfo);
        }
    }

    private void initStatus(BeiWeiInfo beiWeiInfo) {
        if (beiWeiInfo == null || beiWeiInfo.respBody == null) {
            return;
        }

        if (!TextUtils.isEmpty(beiWeiInfo.respBody.serviceExpired)) {
            // getExpireTime is compared against currentTimeMillis, so an expiry one second in the
            // past gives -1000 and counts as expired.
            long timeDiff = SimUtils.getExpireTime(beiWeiInfo.respBody.serviceExpired) - System.currentTimeMillis();
            if (timeDiff < 0) {
                // Devices for which SimUtils.isYunRui(did) is true are never flagged, even with an
                // expired service.
                if (!SimUtils.isYunRui(mDeviceInfo.did)) {
                    mDeviceInfo.setBool4gExpired(true);
                }
            }
        }
    }
}
