/*
 * Shows a speed dialog for one PTZ channel and saves the chosen value with CmdPtz.
 * showPtzSpeedDialog records the PTZCFG and channel. The dialog callback writes the new Speed into
 * that same PTZCFG object before sending, so the caller's object already holds it while the save
 * is in flight. The listener hears only about successful saves.
 */
package com.velleno.p6slite.live.aiot.dual.controller;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdPtz;
import com.velleno.p6slite.dialog.PtzSpeedDialog;
import com.velleno.p6slite.live.aiot.controller.ptz.BaseAiotLivePtzController;
import com.velleno.p6slite.model.xmlconfig.PTZCFG;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;

/**
 * 双云台速度弹窗：按指定通道保存云台速度，保存成功后通知监听者。
 */
public class DualAovAiotLivePtzSpeed extends BaseAiotLivePtzController {
    private PTZCFG mPtz;
    private int mConfigChannel;
    private final OnPtzSpeedSavedListener mSavedListener;

    public DualAovAiotLivePtzSpeed(View root, OnPtzSpeedSavedListener savedListener) {
        super(root);
        mSavedListener = savedListener;
    }

    public void showPtzSpeedDialog(PTZCFG ptzcfg, int configChannel) {
        // Stored before parsing, so an unparsable speed still replaces the previous config and
        // channel even though no dialog opens.
        mPtz = ptzcfg;
        mConfigChannel = configChannel;
        int speed = parseSpeed(ptzcfg);
        if (speed < 0) {
            return;
        }
        PtzSpeedDialog dialog = new PtzSpeedDialog(mContext, speed);
        dialog.setCallback(this::updatePtzSpeed);
        dialog.show();
    }

    private void updatePtzSpeed(int speed) {
        if (mPtz == null) {
            return;
        }
        // A speed of 0 is sent as 1, e.g. picking 0 stores Speed "1"; other values pass unchanged.
        speed = speed == 0 ? 1 : speed;
        mPtz.Speed = String.valueOf(speed);
        String xml = PutXMLString.getPtzSpeedXml2(mPtz);
        // A separate copy is needed because speed was reassigned and so cannot be captured by the
        // anonymous callback.
        int targetSpeed = speed;
        CmdPtz cmdPtz = new CmdPtz(mCmdManager);
        cmdPtz.putPtzSpeed(mDid, mConfigChannel, xml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responseStatus, Intent intent) {
                DualAovAiotLivePtzSpeed.this.showToast(R.string.modify_suc);
                if (mSavedListener != null) {
                    mSavedListener.onPtzSpeedSaved(targetSpeed);
                }
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responseStatus, Intent intent) {
                // Base failure handling runs first; the two listed status codes additionally show
                // the device_battery_level_is_too_low_ptz message.
                super.onSaveFailure(responseStatus, intent);
                if ("-1859583998".equals(responseStatus.statusCode)
                        || "-1859583997".equals(responseStatus.statusCode)) {
                    DualAovAiotLivePtzSpeed.this.showToast(R.string.device_battery_level_is_too_low_ptz);
                }
            }
        });
    }

    private int parseSpeed(PTZCFG ptz) {
        try {
            // Returns -1 for a null config or any Speed that Integer.parseInt rejects, null
            // included.
            return ptz == null ? -1 : Integer.parseInt(ptz.Speed);
        } catch (Exception e) {
            return -1;
        }
    }

    public interface OnPtzSpeedSavedListener {
        void onPtzSpeedSaved(int speed);
    }
}
