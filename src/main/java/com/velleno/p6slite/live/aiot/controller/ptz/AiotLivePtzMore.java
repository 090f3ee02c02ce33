/*
 * Backs the "more" PTZ panel. It shows or hides the cruise, watch and advanced-preset rows from
 * the cached device and PTZ capabilities, and sends start and stop commands for cruise and watch
 * on channel 1. initData runs showContent before wiring clicks, so visibility is settled first.
 * Each command shows the common dialog, and both the success and failure callbacks dismiss it.
 * Failures show a low-battery message for two specific status codes and a command-specific error
 * otherwise.
 */
package com.velleno.p6slite.live.aiot.controller.ptz;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdCruise;
import com.velleno.p6slite.cmd.ptz.CmdWatch;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.live.aiot.controller.ptz.view.AiotLivePresetAdvancedPopup;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.UIUtils;

public class AiotLivePtzMore extends BaseAiotLivePtzController {

    private View rlWatch;
    private View tvWatchStart;
    private View tvWatchStop;
    private View rlCruise;
    private View tvCruiseStart;
    private View tvCruiseStop;
    private View rlAdvancedPreset;
    private View btnBack;
    private View mContent;
    private BasePopupWindow mPopup;

    public AiotLivePtzMore(View rootView, View content, BasePopupWindow popup) {
        super(rootView);
        mContent = content;
        mPopup = popup;
    }

    @Override
    protected void initView() {
        rlWatch = mContent.findViewById(R.id.rl_watch);
        tvWatchStart = mContent.findViewById(R.id.tv_watch_start);
        tvWatchStop = mContent.findViewById(R.id.tv_watch_stop);
        rlCruise = mContent.findViewById(R.id.rl_cruise);
        tvCruiseStart = mContent.findViewById(R.id.tv_cruise_start);
        tvCruiseStop = mContent.findViewById(R.id.tv_cruise_stop);
        rlAdvancedPreset = mContent.findViewById(R.id.rl_preset);
        btnBack = mContent.findViewById(R.id.layout_back);
    }

    @Override
    protected void initData() {
        showContent();
        tvCruiseStart.setOnClickListener(v -> {
            startCruise();
        });
        tvCruiseStop.setOnClickListener(v -> {
            stopCruise();
        });
        tvWatchStart.setOnClickListener(v -> {
            startWatch();
        });
        tvWatchStop.setOnClickListener(v -> {
            stopWatch();
        });
        // Opens the advanced preset popup over the root view. SOFT_INPUT_ADJUST_NOTHING keeps the
        // keyboard from resizing or panning the window beneath it.
        rlAdvancedPreset.setOnClickListener(v -> {
            AiotLivePresetAdvancedPopup presetAdvancedPopup = new AiotLivePresetAdvancedPopup(mRootView);
            presetAdvancedPopup.setShowDimWindow(false);
            presetAdvancedPopup.setTouchable(false);
            presetAdvancedPopup.setInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            presetAdvancedPopup.show();
        });
        // Back only dismisses the host popup; no device command is sent.
        btnBack.setOnClickListener(v -> {
            mPopup.dismissPopupWindow();
        });
    }

    /**
     * Starts cruise. The common dialog stays up until one of the callbacks dismisses it.
     */
    private void startCruise() {
        showCommonDialog();
        CmdCruise cmd = new CmdCruise(mCmdManager);
        cmd.startCruise(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_startcruise_suc);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                // The base failure handling runs before the dialog is dismissed and the toast is
                // chosen.
                super.onSaveFailure(responseStatus, intent);
                dismissCommonDialog();
                if ("-1859583998".equals(responseStatus.statusCode) || "-1859583997".equals(responseStatus.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_startcruise_error);
                }
            }
        });
    }

    /**
     * Stops cruise, following the same dialog and status-code handling as startCruise.
     */
    private void stopCruise() {
        showCommonDialog();
        CmdCruise cmd = new CmdCruise(mCmdManager);
        cmd.stopCruise(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_stopcruise_suc);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                super.onSaveFailure(responseStatus, intent);
                dismissCommonDialog();
                if ("-1859583998".equals(responseStatus.statusCode) || "-1859583997".equals(responseStatus.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_stopcruise_error);
                }

            }
        });
    }

    /**
     * Starts watch, with the same dialog lifecycle and failure mapping as the cruise commands.
     */
    private void startWatch() {
        showCommonDialog();
        CmdWatch cmd = new CmdWatch(mCmdManager);
        cmd.startWatch(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_startwatch_suc);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                super.onSaveFailure(responseStatus, intent);
                dismissCommonDialog();
                if ("-1859583998".equals(responseStatus.statusCode) || "-1859583997".equals(responseStatus.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_startwatch_error);
                }
            }
        });
    }

    /**
     * Stops watch, mirroring startWatch with its own success and error messages.
     */
    private void stopWatch() {
        showCommonDialog();
        CmdWatch cmd = new CmdWatch(mCmdManager);
        cmd.stopWatch(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_stopwatch_suc);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                super.onSaveFailure(responseStatus, intent);
                dismissCommonDialog();
                if ("-1859583998".equals(responseStatus.statusCode) || "-1859583997".equals(responseStatus.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_stopwatch_error);
                }
            }
        });
    }

    /**
     * Sets row visibility from capabilities read from cache, which may be null. The
     * advanced-preset row is shown only when the PTZ capability has a Preset entry whose APPCount
     * is exactly 256.
     */
    private void showContent() {
        // 巡航/守望
        DEV_CAP cap = DeviceCapManager.INSTANCE.getDeviceCapFromCache(mDid);
        PTZDevCap ptzDevCap = PtzCapManager.INSTANCE.getPtzCapFromCache(mDid);
        // Cruise visibility comes entirely from PtzHelper, which receives both capability objects.
        boolean isShowCruise = PtzHelper.isShowCruise(cap, ptzDevCap);
        UIUtils.setVisibility(rlCruise, isShowCruise);

        boolean isShowWatch;
        // Call devices use only the PTZ Guard capability. Watch is shown when Guard exists, is
        // supported and its Version is not "2": Version "1" shows the row, while "2", a null
        // capability or a null Guard hides it. Other devices need PtzHelper's approval and must
        // not be low-power.
        if (DeviceUtils.isCallDevice(mDeviceInfo)) {
            if (ptzDevCap != null && ptzDevCap.Guard != null && ptzDevCap.Guard.Support && !"2".equals(ptzDevCap.Guard.Version))
                isShowWatch = true;
            else
                isShowWatch = false;
        } else {
            isShowWatch = PtzHelper.isShowWatch(cap, ptzDevCap) && !DeviceUtils.isLowPower(mDeviceInfo);
        }
        UIUtils.setVisibility(rlWatch, isShowWatch);

        // 预置点
        UIUtils.setVisibility(rlAdvancedPreset, ptzDevCap != null && ptzDevCap.Preset != null && ptzDevCap.Preset.APPCount == 256);
    }
}
