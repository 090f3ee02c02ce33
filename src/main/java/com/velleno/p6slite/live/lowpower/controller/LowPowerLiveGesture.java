/*
 * Sends pan-tilt commands for gestures on a low-power camera's live monitor and reports the
 * outcome with toasts. initData requests the PTZ capability through a callback and routes monitor
 * touches to the gesture detector. action() does nothing until that capability has arrived and
 * reports Support. Each command carries the channel, the current speed and a travel time taken
 * from the capability, and the reply's result code chooses the toast.
 */
package com.velleno.p6slite.live.lowpower.controller;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.ptz.CmdPtz;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.controller.LiveGesture;
import com.velleno.p6slite.live.controller.ptz.LiveRockerView;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;

public class LowPowerLiveGesture extends LiveGesture {

    public LowPowerLiveGesture(View rootView) {
        super(rootView);
    }

    @Override
    protected void initData() {
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap ptzCap) {
                mPtzCap = ptzCap;
            }
        });
        // The detector's return value becomes the touch result, so the listener reports a touch as
        // consumed only when the detector handles it.
        mMonitor.setOnTouchListener((v, event) -> mGestureDetector.onTouchEvent(event));
    }

    protected PTZDevCap mPtzCap;

    @Override
    public void action(String action, String flag) {
        // Gestures made before the capability reply, or on devices without PTZ support, are
        // dropped silently.
        if (mPtzCap == null || !mPtzCap.Support) return;
        // Command arguments are passed as strings, built by concatenating each value with an empty
        // string.
        String channel = "" + mChannel;
        String rspeed = "" + getPtzSpeed();   //云台速度
        String showTime = "" + LiveRockerView.getLastTime(mPtzCap);  //行程时间
        new CmdPtz(mCmdManager).ptzAction(mDid, channel, action, rspeed, showTime, flag, new CmdSerialCallback() {
            @Override
            public boolean onResponse(String xml, Intent request) {
                // The outcome is read from the request intent's result extra. On ok, the four
                // rocker directions get a matching toast and other actions get none. Two specific
                // error codes show the low-battery PTZ message, and any other result is ignored.
                String result = request.getStringExtra("result");
                if ("ok".equals(result)) {
                    if (LiveRockerView.CMD_PTZ_LEFT.equals(action)) {
                        showToast(R.string.ptzleft);
                    } else if (LiveRockerView.CMD_PTZ_RIGHT.equals(action)) {
                        showToast(R.string.ptzright);
                    } else if (LiveRockerView.CMD_PTZ_UP.equals(action)) {
                        showToast(R.string.ptzup);
                    } else if (LiveRockerView.CMD_PTZ_DOWN.equals(action)) {
                        showToast(R.string.ptzdown);
                    }
                } else if ("-1859583998".equals(result) || "-1859583997".equals(result)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                }
                return true;

            }

            @Override
            protected boolean onResult(String xml, Intent request) {
                return false;
            }
        });
    }
}
