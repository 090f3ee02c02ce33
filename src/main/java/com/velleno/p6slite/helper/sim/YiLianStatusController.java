/*
 * Shows the expired label for a YiLian card once its rate plan expiry time has passed. init()
 * fetches the YiLian info from SimManager and passes it to initStatus(), which compares the expiry
 * against the current time. Missing info or an empty expiry hides the label.
 */
package com.velleno.p6slite.helper.sim;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.YiLianCardInfo;

public class YiLianStatusController {
    private String mIccid;
    private DeviceInfo mDeviceInfo;

    private TextView tvStatus;

    public YiLianStatusController(DeviceInfo deviceInfo, LinearLayout llSimInfo) {
        mDeviceInfo = deviceInfo;
        mIccid = deviceInfo.iccid;
        tvStatus = llSimInfo.findViewById(R.id.iv_4g_status);
    }

    public void init() {
        if (TextUtils.isEmpty(mIccid)) {
            // With an empty iccid, nothing is looked up and the label keeps whatever visibility
            // the layout gave it.
            return;
        }
        YiLianCardInfo cardInfo = SimManager.getInstance().getYiLianInfo(mIccid);
        if (cardInfo != null) {
            initStatus(cardInfo);
        } else {
            tvStatus.setVisibility(View.GONE);
        }
    }

    private void initStatus(YiLianCardInfo yiLianCardInfo) {
        if (yiLianCardInfo == null) {
            tvStatus.setVisibility(View.GONE);
            return;
        }
        if (!TextUtils.isEmpty(yiLianCardInfo.rate_plan_expire)) {
            // getExpireTime's result is compared directly with currentTimeMillis, so it is handled
            // as epoch milliseconds. An expiry 2000 ms in the past gives -2000 and shows the
            // label. A difference of 0 counts as not expired.
            long timeDiff = SimUtils.getExpireTime(yiLianCardInfo.rate_plan_expire) - System.currentTimeMillis();
            if (timeDiff < 0) {
                tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                showStatus(tvStatus.getContext().getString(R.string.cloud_openstatus2));
            } else {
                tvStatus.setVisibility(View.GONE);
            }
        } else {
            // An empty rate_plan_expire means no plan end is known, so nothing is shown.
            tvStatus.setVisibility(View.GONE);
        }
    }

    private void showStatus(String str) {
        tvStatus.setVisibility(View.VISIBLE);
        tvStatus.setText(str);
    }
}
