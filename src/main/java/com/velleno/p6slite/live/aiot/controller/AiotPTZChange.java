/*
 * Turns directional events on the live view into pan/tilt commands for channel 0 of the device.
 * initData fetches the device's PTZ capabilities asynchronously into mPtzCap. onPtzChange filters
 * each event by the renderer's m_rate, PTZ capability, user access, the HidePTZ flag and a 500 ms
 * throttle before calling action. action sends the command and shows a toast naming the direction
 * when the device answers ok.
 */
package com.velleno.p6slite.live.aiot.controller;

import android.content.Intent;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.ptz.CmdPtz;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.controller.ptz.LiveRockerView;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.live.view.EasyMonitorView;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.AccessUtils;

public class AiotPTZChange extends BaseAiotLiveController {
    /**
     * Null until the capability fetch in initData succeeds; onPtzChange reads whatever value it
     * holds at the time of each event.
     */
    private PTZDevCap mPtzCap;


    public AiotPTZChange(View rootView) {
        super(rootView);
    }

    @Override
    protected void initData() {
        super.initData();
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap cap) {
                mPtzCap = cap;
            }
        });
    }

    /**
     * Time of the last accepted event in epoch milliseconds; the starting value of zero lets the
     * first event through.
     */
    private long curTime = 0;

    public void onPtzChange(EasyMonitorView monitorView, int type) {
        // A non-zero m_rate on the monitor's renderer drops the event before any other check.
        if (monitorView != null && monitorView.getMonitor().glRenderer.m_rate != 0.0F) {
            return;
        }

        if (!PtzHelper.isShowRockerView(mPtzCap)) {
            //ptz不支持
            return;
        }

        if (!AccessUtils.hasPtzAccess(mContext, mDeviceInfo)) {
            //没有权限
            return;
        }

        // The HidePTZ flag is only checked once capabilities have arrived.
        if (mPtzCap != null) {
            if (mPtzCap.HidePTZ) {
                //ptz云台隐藏不支持
                return;
            }
        }

        // Events within 500 ms of the last accepted one are dropped, and dropped events do not
        // move curTime. Example: events at t, t+400 and t+600 send commands only at t and t+600.
        long time = System.currentTimeMillis();
        if (time - curTime <= 500) {
            return;
        }
        curTime = time;

        // Type 0 is right, 1 left, 2 up, 3 down. Any other type sends nothing but has already
        // reset the throttle.
        if (type == 0) {
            action(LiveRockerView.CMD_PTZ_RIGHT, null);
        } else if (type == 1) {
            action(LiveRockerView.CMD_PTZ_LEFT, null);
        } else if (type == 2) {
            action(LiveRockerView.CMD_PTZ_UP, null);
        } else if (type == 3) {
            action(LiveRockerView.CMD_PTZ_DOWN, null);
        }
    }

    /**
     * Sends cmd on channel 0 with the speed from getPtzSpeed, which is 9 when unset, and a
     * duration taken from LiveRockerView.getLastTime for the current capabilities.
     */
    public void action(final String cmd, String action) {
        String time = LiveRockerView.getLastTime(mPtzCap) + "";
        String speed = getPtzSpeed() + "";
        CmdPtz cmdPtz = new CmdPtz(mCmdManager);
        cmdPtz.ptzAction(mDid, "0", cmd, speed, time, action, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                return false;
            }

            @Override
            public boolean onResponse(String responseXml, Intent intent) {
                String result = intent.getStringExtra("result");
                if ("ok".equals(result)) {
                    if (LiveRockerView.CMD_PTZ_LEFT.equals(cmd)) {
                        showToast(R.string.ptzleft);
                    } else if (LiveRockerView.CMD_PTZ_RIGHT.equals(cmd)) {
                        showToast(R.string.ptzright);
                    } else if (LiveRockerView.CMD_PTZ_UP.equals(cmd)) {
                        showToast(R.string.ptzup);
                    } else if (LiveRockerView.CMD_PTZ_DOWN.equals(cmd)) {
                        showToast(R.string.ptzdown);
                    }
                }else if("-1859583998".equals(result) || "-1859583997".equals(result)){
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                }
                return true;
            }
        });
    }
}
