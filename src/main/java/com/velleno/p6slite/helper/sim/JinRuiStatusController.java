/*
 * Sets a device item's status label from the SIM info cached for the device's iccid. It shows the
 * no-data text when that info reports no remaining data, and otherwise hides the label, including
 * when no info is cached.
 */
package com.velleno.p6slite.helper.sim;

import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.SimCardInfo;

public class JinRuiStatusController {
    private TextView tvStatus;
    private DeviceInfo mDeviceInfo;
    private String mIccid;

    public JinRuiStatusController(DeviceInfo deviceInfo, LinearLayout view) {
        mDeviceInfo = deviceInfo;
        // The device and view must be non-null; the constructor reads the iccid and the label
        // straight away.
        mIccid = deviceInfo.iccid;
        tvStatus = view.findViewById(R.id.iv_4g_status);
    }

    public void init() {
        SimCardInfo simCardInfo = SimManager.getInstance().getSimCardInfo(mIccid);
        // Missing SIM info is treated as having data, so the label is hidden rather than showing a
        // warning.
        if (simCardInfo != null && !simCardInfo.isHaveSurplusFlow) {
            tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            showStatus(tvStatus.getContext().getResources().getString(R.string.cloud_openstatus2));
        }else {
            tvStatus.setVisibility(View.GONE);
        }
    }

    private boolean isOnline() {
        return mDeviceInfo.getStatus() == 1 || mDeviceInfo.getServerStatus() == 1;
    }

    private void showStatus(String status) {
        tvStatus.setVisibility(View.VISIBLE);
        tvStatus.setText(status);
    }
}
