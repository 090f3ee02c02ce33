/*
 * Shows an expiry label for a TianJi SIM card in the device's SIM info row. The constructor keeps
 * the device's iccid and looks up the status TextView inside the given layout. init() then reads
 * the cached card info from SimManager and either shows the expired string or hides the view.
 */
package com.velleno.p6slite.helper.sim;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.SimCardInfo;

public class TianJiStatusController {
    private String mIccid;
    private DeviceInfo mDeviceInfo;

    private TextView tvStatus;

    public TianJiStatusController(DeviceInfo deviceInfo, LinearLayout llSimInfo) {
        mDeviceInfo = deviceInfo;
        mIccid = deviceInfo.iccid;
        // findViewById returns null when no view with this id sits inside llSimInfo, so the layout
        // passed in must contain it before init() is called.
        tvStatus = llSimInfo.findViewById(R.id.iv_4g_status);
    }

    public void init() {
        SimCardInfo info = SimManager.getInstance().getSimCardInfo(mIccid);
        if (info != null && info.tianJiCardInfo != null) {
            tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            // An empty or "0" end_time means no expiry is known, so the label is hidden without
            // trying to parse it.
            if (TextUtils.isEmpty(info.tianJiCardInfo.data.end_time) || "0".equals(info.tianJiCardInfo.data.end_time)) {
                tvStatus.setVisibility(View.GONE);
                return;
            }
            try {
                // end_time is in seconds
                Long end_time = Long.parseLong(info.tianJiCardInfo.data.end_time);
                // Both values are in seconds. For example, end_time 1000 and a current time of
                // 1500 give -500, so the expired text is shown. A difference of exactly 0 still
                // hides the label.
                Long currentTime = System.currentTimeMillis() / 1000;
                if (end_time - currentTime < 0) {
                    showStatus(tvStatus.getContext().getString(R.string.cloud_openstatus2));
                } else {
                    tvStatus.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                tvStatus.setVisibility(View.GONE);
            }
        } else {
            tvStatus.setVisibility(View.GONE);
        }
    }

    private boolean isOnline() {
        return mDeviceInfo.getStatus() == 1 || mDeviceInfo.getServerStatus() == 1;
    }

    private void showStatus(String str) {
        tvStatus.setVisibility(View.VISIBLE);
        tvStatus.setText(str);
    }
}
