/*
 * Sets the small status label of a device list item from the cached SIM info and, for IMEI
 * devices, the auto-renew status. The SIM info is looked up by the id from
 * DeviceUtils.getIccidOrImei. init then either shows a no-data text or an expiring-soon text, or
 * hides the label.
 */
package com.velleno.p6slite.helper.sim;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.model.CommonSimInfo;
import com.velleno.p6slite.model.DeviceInfo;
import com.velleno.p6slite.model.SimCardInfo;
import com.velleno.p6slite.utils.DeviceUtils;

public class CommonSimStatusController {
    private TextView tvStatus;
    private DeviceInfo deviceInfo;
    private String mIccid = "";
    /**
     * Defaults to UNKNOWN, which does not hide the expiring warning.
     */
    private CloudCardAutoRenewManager.Status autoRenewStatus = CloudCardAutoRenewManager.Status.UNKNOWN;

    public CommonSimStatusController(DeviceInfo deviceInfo, LinearLayout view) {
        this(deviceInfo, view, CloudCardAutoRenewManager.Status.UNKNOWN);
    }

    public CommonSimStatusController(DeviceInfo deviceInfo, LinearLayout view,
                                     CloudCardAutoRenewManager.Status autoRenewStatus) {
        this.deviceInfo = deviceInfo;
        mIccid = deviceInfo == null ? "" : DeviceUtils.getIccidOrImei(deviceInfo);
        tvStatus = view == null ? null : view.findViewById(R.id.iv_4g_status);
        // A null status is treated as UNKNOWN.
        this.autoRenewStatus = autoRenewStatus == null ? CloudCardAutoRenewManager.Status.UNKNOWN : autoRenewStatus;
    }

    public void init() {
        if (deviceInfo == null || tvStatus == null) {
            return;
        }
        SimCardInfo simCardInfo = SimManager.getInstance().getSimCardInfo(mIccid);
        // With a null device, label or SIM info, the label's visibility and text are left
        // unchanged.
        if (simCardInfo == null || simCardInfo.commonSimInfo == null) {
            return;
        }
        // For IMEI devices, a card with no data shows the no-data text. If either timeBiggerThan7
        // check fails, the expiring text is shown, subject to the checks below; otherwise the
        // label is hidden.
        if(DeviceUtils.isImeiDevice(deviceInfo)){
            if(!SimUtils.commonSimHasFlowByImei(simCardInfo.commonSimInfo)){
                tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                showStatus(tvStatus.getContext().getResources().getString(R.string.cloud_openstatus2));
            }else if (!simCardInfo.commonSimInfo.timeBiggerThan7() || (!simCardInfo.commonSimInfo.timeBiggerThan7ByImei() && DeviceUtils.isImeiDevice(deviceInfo))) {
                // An ENABLED or LOADING auto-renew status hides the warning, so the label stays
                // hidden while a lookup is pending.
                if (autoRenewStatus == CloudCardAutoRenewManager.Status.ENABLED
                        || autoRenewStatus == CloudCardAutoRenewManager.Status.LOADING) {
                    tvStatus.setVisibility(View.GONE);
                    return;
                }
                // The label is also hidden when expiry, infinite flag and remaining data are all
                // empty.
                if (TextUtils.isEmpty(simCardInfo.commonSimInfo.expiredTime)
                    && TextUtils.isEmpty(simCardInfo.commonSimInfo.isInfinite)
                    && TextUtils.isEmpty(simCardInfo.commonSimInfo.residualFlow)){
                    tvStatus.setVisibility(View.GONE);
                    return;
                }
                tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
                showStatus(tvStatus.getContext().getResources().getString(R.string.cloud_card_expiring_soon));
            }else {
                tvStatus.setVisibility(View.GONE);
            }
        }
        else if (DeviceUtils.isImeiDevice(deviceInfo) ? !SimUtils.commonSimHasFlowByImei(simCardInfo.commonSimInfo) : !SimUtils.commonSimHasFlow(simCardInfo.commonSimInfo)) {
            tvStatus.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            showStatus(tvStatus.getContext().getResources().getString(R.string.cloud_openstatus2));
        } else {
            tvStatus.setVisibility(View.GONE);
        }
    }

    private void showStatus(String status) {
        if (tvStatus == null) {
            return;
        }
        tvStatus.setVisibility(View.VISIBLE);
        tvStatus.setText(status);
    }
}
