/*
 * Shows the expired label for a XunBao card when SimUtils reports that its xunBaoInfo has no flow
 * left, and hides the label otherwise. The status TextView is found once in the constructor, and
 * init() sets its state from the SimManager cache.
 */
package com.velleno.p6slite.helper.sim;

import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.SimCardInfo;

public class XunBaoStatusController {
    private String mIccid;
    private DeviceInfo mDeviceInfo;

    private TextView tvStatus;

    public XunBaoStatusController(DeviceInfo deviceInfo, LinearLayout llSimInfo) {
        mDeviceInfo = deviceInfo;
        mIccid = deviceInfo.iccid;
        tvStatus = llSimInfo.findViewById(R.id.iv_4g_status);
    }

    public void init() {
        SimCardInfo info = SimManager.getInstance().getSimCardInfo(mIccid);
        if (!SimUtils.xunBaoHasFlow(info.xunBaoInfo)) {
            // The 8sp text size is applied only on the visible branch. The hidden branch leaves
            // the size as it was.
            tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            showStatus(tvStatus.getContext().getResources().getString(R.string.cloud_openstatus2));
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
