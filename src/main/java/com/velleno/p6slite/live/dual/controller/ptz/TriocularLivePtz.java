/*
 * Repeats the PTZ setup of DualLivePtz: the relocation button with its calibration dialog, the
 * deferred fit of the panel height, and the dual popups. It adds a landscape electronic zoom on
 * top. initElectronicZoom builds a TriocularElectronicZoom from the landscape plus, minus and
 * zoom-text views. setReverse keeps that zoom in step with the base reverse flag and resets its
 * text. The zoom field stays null until initElectronicZoom runs, and until then setReverse reaches
 * only the base class.
 */
package com.velleno.p6slite.live.dual.controller.ptz;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.pictures.CmdPeopleDetect;
import com.velleno.p6slite.dialog.CustomDialog;
import com.velleno.p6slite.lib.cmd.callback.ResponseStatusCallback;
import com.velleno.p6slite.live.controller.ptz.LivePtz;
import com.velleno.p6slite.live.controller.ptz.TriocularElectronicZoom;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.utils.ScreenUtils;

public class TriocularLivePtz extends LivePtz {

    /**
     * Relocation button wired in initView; each click opens the confirmation dialog.
     */
    private View tvRelocation;
    /**
     * The landscape zoom controller; it is null before initElectronicZoom.
     */
    private TriocularElectronicZoom mElectronicZoom;

    public TriocularLivePtz(View root) {
        super(root);
    }

    @Override
    protected void initView() {
        super.initView();
        tvRelocation = findViewById(R.id.dual_ptz_relocation_btn);
        tvRelocation.setVisibility(View.VISIBLE);
        tvRelocation.setOnClickListener(v -> showRelocationDialog());
        // Deferred until after layout, because the fit reads laid-out heights.
        mRootView.post(this::resetPtzHeight);
    }

    protected void resetPtzHeight() {
        View layoutPtzTitle = findViewById(R.id.layout_dual_live_ptz_title);
        View layoutPtzBottom = findViewById(R.id.layout_dual_live_ptz_bottom);
        View layoutPtzRocker = findViewById(R.id.live_ptz_rocker);
        int ptzTotalHeight = ScreenUtils.getMeasureHeight(layoutPtzTitle) + ScreenUtils.getMeasureHeight(layoutPtzRocker) + ScreenUtils.getMeasureHeight(layoutPtzBottom) + ScreenUtils.dip2px(mContext, 40);
        int liveMonitorViewHeight = findViewById(R.id.live_bottom_layout).getHeight();
        View layoutDualLivePtz = findViewById(R.id.layout_dual_live_ptz);
        // Example: 650 px needed against 560 px available, with 30 dp as 90 px, gives topMargin
        // 560 - 650 - 90 = -180. A panel that fits is left untouched.
        if (ptzTotalHeight > liveMonitorViewHeight) {
            RelativeLayout.LayoutParams layoutPtzLayoutParams = (RelativeLayout.LayoutParams) layoutDualLivePtz.getLayoutParams();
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
                // The dialog is dismissed first; only Confirm sends the command, and Cancel just
                // closes it.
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
        peopleDetect.putCalibration(mDid, 1, new ResponseStatusCallback() {
            @Override
            public boolean onSuccess(RESPONSESTATUS responsestatus, Intent requestIntent) {
                // String comparison on statusCode: "0" means success, the two codes below show the
                // low-battery message, and anything else shows the failure message.
                if ("0".equals(responsestatus.statusCode)) {
                    showToast(R.string.position_correction_success);
                } else {
                    if ("-1859583998".equals(responsestatus.statusCode) || "-1859583997".equals(responsestatus.statusCode)) {
                        showToast(R.string.device_battery_level_is_too_low_ptz);
                    } else {
                        showToast(R.string.position_correction_lose);
                    }
                }
                // Every reply is reported as handled, whatever its status.
                return true;
            }

            @Override
            protected void onTimeOut() {
                super.onTimeOut();
                // A timeout ends with the same failure toast as an unknown status.
                showToast(R.string.position_correction_lose);
            }
        });
    }

    @Override
    protected BasePopupWindow buildMorePopup() {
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

    @Override
    public void setReverse(boolean reverse) {
        super.setReverse(reverse);
        // The null check covers calls made before initElectronicZoom has built the zoom.
        if (mElectronicZoom != null) {
            mElectronicZoom.setReverse(reverse);
            // A reverse change always puts the zoom text back to 0.0.
            mElectronicZoom.setZoomText(0.0F);
        }
    }

    @Override
    protected void initElectronicZoom() {
        // The base zoom is set up first; the landscape controller is added alongside it.
        super.initElectronicZoom();
        mElectronicZoom = getElectronicZoom(findViewById(R.id.land_iv_plus_btn), findViewById(R.id.land_iv_reduce_btn),(TextView) findViewById(R.id.land_tv_zoom));
        // Takes the current reverse flag so a setReverse made earlier is not lost.
        mElectronicZoom.setReverse(isReverse());
        mElectronicZoom.init();
    }

    /**
     * Builds a new controller on each call without storing it; only initElectronicZoom stores the
     * result in mElectronicZoom.
     */
    public TriocularElectronicZoom getElectronicZoom(View ivLandElectronicZoomPlus, View ivLandElectronicZoomReduce, TextView tvLandElectronicZoomText) {
        return new TriocularElectronicZoom(mRootView,
                ivLandElectronicZoomPlus,
                ivLandElectronicZoomReduce,
                tvLandElectronicZoomText);
    }
}
