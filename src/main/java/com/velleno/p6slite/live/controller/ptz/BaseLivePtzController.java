package com.velleno.p6slite.live.controller.ptz;

import android.view.View;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.live.controller.BaseLiveController;

/**
 * @类作用: 云台基类.
 */
public class BaseLivePtzController extends BaseLiveController {

    /**
     * Each PTZ command is a start/stop pair with the same cmd. A move begins on start and ends on
     * stop.
     */
    public BaseLivePtzController(View rootView) {
        super(rootView);
    }

    public void ptzStart(final String cmd) {
        ptzAction(cmd, "start");
    }

    public void ptzStop(final String cmd) {
        ptzAction(cmd, "stop");
    }


    /**
     * 云台控制命令
     *
     * @param cmd    命令
     * @param action start 开始
     *               stop 停止
     */

    public void ptzAction(final String cmd, final String action) {
        // With no time given, 500 is sent as the duration.
        ptzAction(cmd, action, 500);
    }

    /**
     * 云台控制命令
     *
     * @param cmd    命令
     * @param action start 开始
     *               stop 停止
     * @param time   云台命令持续时间
     */
    public void ptzAction(final String cmd, final String action, final int time) {
        // All values go to the device as strings. For example, time 500 is sent as "500".
        final String ch = "" + getChannel();
        final String speed = "" + getPtzSpeed();
        final String lastTime = "" + time;
        DevicesManage.getInstance().ptzNormal(
                mDid, ch,
                cmd, speed,
                lastTime, action);
    }

}
