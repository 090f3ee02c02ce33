/*
 * Customises the PTZ controller for the dual layout. After base setup it shows a relocation
 * button; confirming the button's dialog sends a calibration command and reports the reply as a
 * toast. After layout, it lifts the whole PTZ panel when its parts need more height than the
 * bottom area gives. The four popup builders give the base class dual popups sized to that panel.
 * TriocularLivePtz repeats the relocation and height code, so the two must be kept in step.
 */
package com.velleno.p6slite.live.dual.controller.ptz;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.live.controller.ptz.LivePtz;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.utils.ScreenUtils;

public class DualLivePtz extends LivePtz {

    /**
     * Made visible and wired in initRelocation; protected so subclasses can reach it.
     */
    protected View tvRelocation;

    public DualLivePtz(View root) {
        super(root);
    }

    @Override
    protected void initView() {
        super.initView();
        initRelocation();
        // Posted so resetPtzHeight runs after layout, when getHeight on the bottom area is no
        // longer 0.
        mRootView.post(this::resetPtzHeight);
    }

    protected void initRelocation() {
        tvRelocation = findViewById(R.id.dual_ptz_relocation_btn);
        tvRelocation.setVisibility(View.VISIBLE);
        tvRelocation.setOnClickListener(v -> showRelocationDialog());
    }

    protected void resetPtzHeight() {
        View layoutPtzTitle = findViewById(R.id.layout_dual_live_ptz_title);
        View layoutPtzBottom = findViewById(R.id.layout_dual_live_ptz_bottom);
        View layoutPtzRocker = findViewById(R.id.live_ptz_rocker);
        // Needed height is the measured title, rocker and bottom parts plus 40 dp of spacing.
        int ptzTotalHeight = ScreenUtils.getMeasureHeight(layoutPtzTitle) + ScreenUtils.getMeasureHeight(layoutPtzRocker) + ScreenUtils.getMeasureHeight(layoutPtzBottom) + ScreenUtils.dip2px(mContext, 40);
        int liveMonitorViewHeight = findViewById(R.id.live_bottom_layout).getHeight();
        View layoutDualLivePtz = findViewById(R.id.layout_dual_live_ptz);
        // Only a panel that overflows is moved; one that fits keeps its layout margin.
        if (ptzTotalHeight > liveMonitorViewHeight) {
            RelativeLayout.LayoutParams layoutPtzLayoutParams = (RelativeLayout.LayoutParams) layoutDualLivePtz.getLayoutParams();
            // Example: 700 px needed, a 600 px bottom area and 30 dp coming to 90 px give
            // topMargin 600 - 700 - 90 = -190. That lifts the panel by the 100 px overflow plus
            // the gap. The cast needs a RelativeLayout parent.
            layoutPtzLayoutParams.topMargin = liveMonitorViewHeight - ptzTotalHeight - ScreenUtils.dip2px(mContext, 30);
            layoutDualLivePtz.setLayoutParams(layoutPtzLayoutParams);
        }
    }

    protected void showRelocationDialog() {
        CustomDialog confirmDialog = new CustomDialog(mContext);
        confirmDialog.setShowContent(false);
        confirmDialog.setTitle(mContext.getString(R.string.ptz_relocation_dialog_title));
        confirmDialog.setListener(new CustomDialog.OnCustomDialogListener() {
            @Override
            public void onConfirm(CustomDialog dialog) {
                dialog.dismiss();
                // The dialog closes before the command is sent, so the outcome shows only as a
                // toast.
                ptzRelocation();
            }

            @Override
            public void onCancel(CustomDialog dialog) {
                dialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    protected void ptzRelocation() {
        CmdPeopleDetect peopleDetect = new CmdPeopleDetect(mCmdManager);
        // Sends the calibration request for mDid; this class does not retry.
        peopleDetect.putCalibration(mDid, 1, new ResponseStatusCallback() {
            @Override
            public boolean onSuccess(RESPONSESTATUS responsestatus, Intent requestIntent) {
                // statusCode is compared as a string. "0" means success, the two codes listed
                // below show the low-battery message, and any other value shows the failure
                // message.
                if ("0".equals(responsestatus.statusCode)) {
                    showToast(R.string.position_correction_success);
                } else {
                    if ("-1859583998".equals(responsestatus.statusCode) || "-1859583997".equals(responsestatus.statusCode)) {
                        showToast(R.string.device_battery_level_is_too_low_ptz);
                    } else {
                        showToast(R.string.position_correction_lose);
                    }
                }
                // Returns true for every reply, whatever its status.
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                // After the base timeout handling, shows the same failure toast as an unrecognised
                // status.
                showToast(R.string.position_correction_lose);
            }
        });
    }

    @Override
    protected BasePopupWindow buildMorePopup() {
        // Each builder returns a popup that takes its height from layout_dual_live_ptz, so popups
        // must open only after that panel is laid out.
        return new DualLivePtzMorePopup(mRootView);
    }

    @Override
    protected BasePopupWindow buildSceneMemoryPopup() {
        return new DualLiveSceneMemoryPopup(mRootView);
    }

    @Override
    protected BasePopupWindow buildPresetPopup() {
        return new DualLivePresetPopup(mRootView);
    }

    @Override
    protected BasePopupWindow buildElectronicZoomPopup() {
        return new DualLiveElectronicZoomPopup(mContext, mRootView);
    }
}
