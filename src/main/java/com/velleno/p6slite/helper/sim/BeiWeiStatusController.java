/*
 * Shows a small expiry warning for a device's 4G SIM service inside a video layout. The
 * constructor keeps the device's ICCID and the status TextView. init reads cached BeiWei info, and
 * initStatus decides whether the label is visible and which text and size it uses.
 */
package com.velleno.p6slite.helper.sim;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.BeiWeiInfo;
import com.velleno.p6slite.model.DeviceInfo;

public class BeiWeiStatusController {
    private DeviceInfo mDeviceInfo;
    private TextView tvStatus;
    private String mIccid;

    public BeiWeiStatusController(DeviceInfo deviceInfo, LinearLayout llVideo) {
        this.mDeviceInfo = deviceInfo;
        this.mIccid = deviceInfo.iccid;

        // The status view is looked up once here, so llVideo must already contain
        // R.id.iv_4g_status.
        tvStatus = llVideo.findViewById(R.id.iv_4g_status);
    }

    public void init() {
        if (TextUtils.isEmpty(mIccid)) return;
        // Synchronous lookup by ICCID alone; missing info or a missing response body hides the
        // label.
        BeiWeiInfo beiWeiInfo = SimManager.getInstance().getBeiWeiInfo(mIccid);
        if (beiWeiInfo == null || beiWeiInfo.respBody == null) {
            tvStatus.setVisibility(View.GONE);
            return;
        }

        initStatus(beiWeiInfo);
    }

    private void initStatus(BeiWeiInfo beiWeiInfo) {
        if (beiWeiInfo == null) {
            tvStatus.setVisibility(View.GONE);
            return;
        }

        if (beiWeiInfo.respBody != null && !TextUtils.isEmpty(beiWeiInfo.respBody.serviceExpired)) {
            String strServerExpired = beiWeiInfo.respBody.serviceExpired;
            // The expiry is compared with System.currentTimeMillis, so it is treated as epoch
            // milliseconds.
            long serverExpired = SimUtils.getExpireTime(strServerExpired);
            long delta = serverExpired - System.currentTimeMillis();
            // Already past expiry: shows cloud_openstatus2 at 8sp.
            if (delta < 0) {
                tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                showStatus(tvStatus.getContext().getResources().getString(R.string.cloud_openstatus2));
                return;
            }
            // less than one week left
            if (delta < 604800000L) {
                tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 6);
                showStatus(tvStatus.getContext().getResources().getString(R.string.cloud_openstatus3));
                return;
            }
        }

        // Reached when there is no expiry string or more than a week remains.
        tvStatus.setVisibility(View.GONE);
    }

    private void showStatus(String status) {
        tvStatus.setVisibility(View.VISIBLE);
        tvStatus.setText(status);
    }
}
