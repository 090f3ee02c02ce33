/*
 * Base for PTZ controllers: ptzStart and ptzStop send a command with step start or stop through
 * DevicesManage, with the time argument defaulting to 500.
 */
package com.velleno.p6slite.live.aiot.controller.ptz;

import android.view.View;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.live.aiot.controller.BaseAiotLiveController;

public class BaseAiotLivePtzController extends BaseAiotLiveController {
    protected int mPtzSpeed = 9;

    public BaseAiotLivePtzController(View content) {
        super(content);
    }

    // 云台控制方法
    public void ptzStart(String cmd){
        ptzAction(cmd, "start");
    }
    public void ptzStop(String cmd){
        ptzAction(cmd, "stop");
    }
    public void ptzAction(String cmd, String steps){
        ptzAction(cmd, steps, 500);
    }



    public void ptzAction(String cmd, String steps, int time){
        // Speed and time are sent as decimal strings; e.g. time 500 becomes "500".
        String speed = getPtzSpeed() + "";
        String timeStr = time + "";
        DevicesManage.getInstance().ptzNormal(mDid, "0", cmd, speed, timeStr, steps);
    }
}
