/*
 * Screen for calibrating the linkage between two video views of one device. Both monitors get the
 * device id and speed from the launching intent, and are sized to 16:9 at full screen width.
 * Dragging the centre control sends PTZ start and stop commands. Two buttons send the calibration
 * self-check and the calibrate command, each reporting success or failure by toast. setUpView must
 * run before setUpListeners, because the latter uses the monitors it finds.
 */
package com.velleno.p6slite.live.h82;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.welteren.gcd10000.core.device.custom.Monitor;
import com.velleno.p6slite.R;
import com.velleno.p6slite.activity.lowpower.control.ConstantElecLiveReconnActivity;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdCalibrate;
import com.velleno.p6slite.cmd.ptz.CmdPtz;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.DeviceUtils;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.view.DragCenterView;

public class H82LinkageCalibrationActivity extends ConstantElecLiveReconnActivity {
    private Monitor mMonitorUp;
    private Monitor mMonitorDown;
    private int mPtzSpeed;

    @Override
    protected String[] getActions() {
        // The single action name this screen hands to its base class.
        return new String[]{"com.welteren.gcd10000.GET_SET_CONFIG_BY_HTTP"};
    }

    @Override
    public void setUpView() {
        setWhiteTitle(getString(R.string.linkage_calibration));
        mMonitorUp = findViewById(R.id.linkage_calibration_monitor_up);
        mMonitorDown = findViewById(R.id.linkage_calibration_monitor_down);
        // Sets the lower monitor's z-order as a media overlay.
        mMonitorDown.setZOrderMediaOverlay(true);
        // Both monitor containers get the same 16:9 height at full width, e.g. 1080px wide gives
        // 1080*9/16 = 607px, with the fraction truncated.
        int monitorHeight = ScreenUtils.getScreenWidth(mContext) * 9 / 16;
        RelativeLayout layoutMonitorUp = findViewById(R.id.layout_linkage_calibration_monitor_up);
        LinearLayout.LayoutParams layoutParamUp = (LinearLayout.LayoutParams) layoutMonitorUp.getLayoutParams();
        layoutParamUp.height = monitorHeight;
        layoutMonitorUp.setLayoutParams(layoutParamUp);
        RelativeLayout layoutMonitorDown = findViewById(R.id.layout_linkage_calibration_monitor_down);
        LinearLayout.LayoutParams layoutParamDown = (LinearLayout.LayoutParams) layoutMonitorDown.getLayoutParams();
        layoutParamDown.height = monitorHeight;
        layoutMonitorDown.setLayoutParams(layoutParamDown);
    }

    @Override
    public void setUpListeners() {
        // Both extras are written under these keys by H82LiveAfPtzV2. If the speed extra is
        // missing, the speed defaults to 5.
        mDid = getIntent().getStringExtra("did");
        mPtzSpeed = getIntent().getIntExtra("ptzSpeed", 5);
        mMonitorUp.setDID(mDid);
        // The two monitors share one device id and differ only in the second argument to
        // startPlay, 1 versus 2.
        DeviceUtils.startPlay(mMonitorUp, 1);
        mMonitorDown.setDID(mDid);
        DeviceUtils.startPlay(mMonitorDown, 2);
        findViewById(R.id.btn_linkage_calibration_reset).setOnClickListener(v -> startCalibrationCheck());
        findViewById(R.id.btn_linkage_calibration_sure).setOnClickListener(v -> startCalibrate());
        initDragView();
    }

    private void initDragView() {
        DragCenterView dragCenterView = findViewById(R.id.linkage_calibration_drag_view);
        dragCenterView.setOnDragListener((direction, stringAction) -> {
            LogUtils.e("calib","direction: " + direction + ", state: " + stringAction);
            // A drag start begins movement in that direction and a drag end stops it; any other
            // action string is ignored.
            if (stringAction.equals("start")) {
                action(direction, "start");
            } else if (stringAction.equals("end")) {
                action(direction, "stop");
            }
        });
    }

    public void action(String direction, String state) {
        // The speed is sent as a string built from the int received in the intent.
        final String speed = mPtzSpeed + "";
        CmdPtz cmdPtz = new CmdPtz(mCmdManager);
        cmdPtz.ptzAction(mDid, "0", direction, speed, "500", state, null);
    }

    private void startCalibrationCheck() {
        CmdCalibrate cmdCalibrate = new CmdCalibrate(mCmdManager);
        // The reset button runs the self-check rather than the calibrate command; both pass 1 with
        // the device id.
        cmdCalibrate.startCalibrationSelfCheck(mDid, 1, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS respSp, Intent intent) {
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS respSp, Intent intent) {
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    private void startCalibrate() {
        CmdCalibrate cmdCalibrate = new CmdCalibrate(mCmdManager);
        cmdCalibrate.startCalibrate(mDid, 1, new CmdSaveCallback(mCmdHandler) {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS respSp, Intent intent) {
                showToast(R.string.ptz_set_success);
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS respSp, Intent intent) {
                showToast(R.string.ptz_set_failed);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_linkage_calibration_h82;
    }
}
