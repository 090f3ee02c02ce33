/*
 * Controls the content of the PTZ "more" popup: cached device and PTZ capabilities decide whether
 * the cruise, watch and advanced preset rows are shown, and their buttons send start or stop
 * commands. The content view and the hosting popup come from the caller, and the back button
 * dismisses that popup. Each command shows the common dialog and sends through mCmdManager with a
 * fixed argument of 1. When the reply comes, the dialog is dismissed and a toast reports success,
 * failure, or a too-low battery for two specific status codes.
 */
package com.velleno.p6slite.live.controller.ptz;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdCruise;
import com.velleno.p6slite.cmd.ptz.CmdWatch;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.live.controller.BaseLiveController;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.live.view.LivePresetAdvancedPopup;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.popupwindow.BasePopupWindow;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.UIUtils;

/**
 * PTZ更多控制器
 */
public class LivePtzMore extends BaseLiveController {
    /**
     * The popup hosting this content; it is only dismissed here, never shown.
     */
    private BasePopupWindow mPopup;
    /**
     * All views are looked up inside this content view rather than the root view.
     */
    private View mContent;

    private View rlWatch;
    private View tvWatchStart;
    private View tvWatchStop;
    private View rlCruise;
    private View tvCruiseStart;
    private View tvCruiseStop;
    private View rlAdvancedPreset;
    private View btnBack;

    public LivePtzMore(View rootView, View content, BasePopupWindow popup) {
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
        // Visibility is set from cached capabilities before the listeners are attached.
        showContent();
        tvCruiseStart.setOnClickListener(v -> startCruise());
        tvCruiseStop.setOnClickListener(v -> stopCruise());
        tvWatchStart.setOnClickListener(v -> startWatch());
        tvWatchStop.setOnClickListener(v -> stopWatch());
        // Each click builds a new advanced preset popup that does not dim the screen and keeps the
        // keyboard from resizing the window.
        rlAdvancedPreset.setOnClickListener(v -> {
            LivePresetAdvancedPopup p = new LivePresetAdvancedPopup(mRootView);
            p.setShowDimWindow(false);
            p.setTouchable(false);
            p.setInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            p.show();
        });
        btnBack.setOnClickListener(v -> mPopup.dismissPopupWindow());
    }

    /**
     * The dialog shown here is dismissed in both callbacks, so every reply closes it.
     */
    private void startCruise() {
        showCommonDialog();
        CmdCruise cmdCruise = new CmdCruise(mCmdManager);
        cmdCruise.startCruise(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_startcruise_suc);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                super.onSaveFailure(status, intent);
                dismissCommonDialog();
                // These two status codes get the battery message; any other failure code gets the
                // generic cruise-start error.
                if ("-1859583998".equals(status.statusCode) || "-1859583997".equals(status.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_startcruise_error);
                }
            }
        });
    }

    /**
     * Same flow as startCruise, with stop-specific messages; the same two status codes give the
     * battery message.
     */
    private void stopCruise() {
        showCommonDialog();
        CmdCruise stopWatch = new CmdCruise(mCmdManager);
        stopWatch.stopCruise(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_stopcruise_suc);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                super.onSaveFailure(status, intent);
                dismissCommonDialog();
                if ("-1859583998".equals(status.statusCode) || "-1859583997".equals(status.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_stopcruise_error);
                }
            }
        });
    }

    /**
     * Watch commands use CmdWatch but follow the cruise flow: dialog, command with argument 1,
     * dialog dismissed on either reply.
     */
    private void startWatch() {
        showCommonDialog();
        CmdWatch cmd = new CmdWatch(mCmdManager);
        cmd.startWatch(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_startwatch_suc);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                super.onSaveFailure(status, intent);
                dismissCommonDialog();
                if ("-1859583998".equals(status.statusCode) || "-1859583997".equals(status.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_startwatch_error);
                }
            }
        });
    }

    /**
     * Same handling as startWatch, with stop-specific success and error toasts.
     */
    private void stopWatch() {
        showCommonDialog();
        CmdWatch cmd = new CmdWatch(mCmdManager);
        cmd.stopWatch(mDid, 1, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS status, Intent intent) {
                dismissCommonDialog();
                showToast(R.string.ptz_stopwatch_suc);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS status, Intent intent) {
                super.onSaveFailure(status, intent);
                dismissCommonDialog();
                if ("-1859583998".equals(status.statusCode) || "-1859583997".equals(status.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                } else {
                    showToast(R.string.ptz_stopwatch_error);
                }
            }
        });
    }

    /**
     * Reads capabilities from cache only, so if they have not been fetched yet the null values go
     * to PtzHelper as they are.
     */
    private void showContent() {
        DEV_CAP deviceCap = DeviceCapManager.INSTANCE.getDeviceCapFromCache(mDid);
        PTZDevCap ptzCap = PtzCapManager.INSTANCE.getPtzCapFromCache(mDid);
        boolean isShowCruise = PtzHelper.isShowCruise(deviceCap, ptzCap);
        UIUtils.setVisibility(rlCruise, isShowCruise);
        // Watch is hidden on low-power devices even when the capabilities allow it.
        boolean isShowWatch = PtzHelper.isShowWatch(deviceCap, ptzCap) && !DeviceUtils.isLowPower(mDeviceInfo);
        UIUtils.setVisibility(rlWatch, isShowWatch);
        // The advanced preset row appears only when Preset.APPCount is exactly 256, for example
        // 255 hides it; a null capability or Preset hides it too.
        boolean showAdvancedPreset = ptzCap != null && ptzCap.Preset != null && ptzCap.Preset.APPCount == 256;
        UIUtils.setVisibility(rlAdvancedPreset, showAdvancedPreset);
    }
}
