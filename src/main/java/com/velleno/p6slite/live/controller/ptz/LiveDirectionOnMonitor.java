/*
 * Overlays four direction arrows on the live monitor and turns presses on them into pan/tilt start
 * and stop commands. initView inflates the arrow layout into the monitor container, and initData
 * attaches a touch callback to each arrow. All four callbacks share the isPtzLeft/Right/Up/Down
 * flags, which record which direction is currently running. Starting a direction first stops
 * whichever one is active, so only one direction is driven at a time. Every command goes through
 * action, which sends it via CmdPtz and shows a toast when the device refuses because of low
 * battery.
 */
package com.velleno.p6slite.live.controller.ptz;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.ptz.CmdPtz;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.controller.BaseLiveController;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.live.helper.PtzTouchWrapper;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.UIUtils;

/**
 * @类作用: 监视器上显示云台方向
 */
public class LiveDirectionOnMonitor extends BaseLiveController {

    /**
     * Capability data read from the cache for this device when the object is built. It gates
     * show() and sets the command duration in action().
     */
    protected final PTZDevCap mPtzCap = PtzCapManager.INSTANCE.getPtzCapFromCache(mDid);
    protected ViewGroup vgMonitor;
    protected ViewGroup layoutDirection; // 控制ptz方向布局
    protected ImageView ivLeft;
    protected ImageView ivRight;
    protected ImageView ivUp;
    protected ImageView ivDown;

    public LiveDirectionOnMonitor(View rootView) {
        super(rootView);
    }

    @Override
    protected void initView() {
        vgMonitor = getVgMonitor();
        // With a non-null root, inflate attaches the layout to vgMonitor and returns vgMonitor, so
        // the lookups below search inside the monitor container.
        View view = View.inflate(mContext, R.layout.layout_ptz_direction_on_monitor, vgMonitor);
        layoutDirection = view.findViewById(R.id.layout_ptz_direction_on_monitor);
        ivLeft = view.findViewById(R.id.iv_ptz_left);
        ivRight = view.findViewById(R.id.iv_ptz_right);
        ivUp = view.findViewById(R.id.iv_ptz_up);
        ivDown = view.findViewById(R.id.iv_ptz_down);
    }

    /**
     * Subclasses can override this to place the arrows in a different container.
     */
    protected ViewGroup getVgMonitor() {
        return findViewById(R.id.layout_live_monitor);
    }

    public void show(boolean isShow) {
        // When the capability check fails, visibility is left unchanged, so the arrows stay
        // however the layout declared them.
        if (PtzHelper.isShowRockerView(mPtzCap)) {
            UIUtils.setVisibility(layoutDirection, isShow);
        }
    }

    @Override
    public void initData() {
        PtzTouchWrapper.OnPtzTouchCallback onLeftTouchCallback = new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                // A repeated start for the direction that is already running is ignored. Otherwise
                // the active direction is stopped before the new start, and the flag is set only
                // after the start command has been issued.
                if (!isPtzLeft) {
                    stopPtz();
                    start(LiveRockerView.CMD_PTZ_LEFT);
                    isPtzLeft = true;
                }
            }

            @Override
            public void onStop() {
                // Release stops whatever direction is active, not just left. With nothing active,
                // it sends no command.
                stopPtz();
            }
        };
        PtzTouchWrapper ptzLeftWrapper = new PtzTouchWrapper(ivLeft);
        ptzLeftWrapper.setPtzTouchCallback(onLeftTouchCallback);


        PtzTouchWrapper.OnPtzTouchCallback onRightTouchCallback = new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                if (!isPtzRight) {
                    stopPtz();
                    start(LiveRockerView.CMD_PTZ_RIGHT);
                    isPtzRight = true;
                }
            }

            @Override
            public void onStop() {
                stopPtz();

            }
        };
        PtzTouchWrapper ptzRightWrapper = new PtzTouchWrapper(ivRight);
        ptzRightWrapper.setPtzTouchCallback(onRightTouchCallback);

        PtzTouchWrapper.OnPtzTouchCallback onUpTouchCallback = new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                if (!isPtzUp) {
                    stopPtz();
                    start(LiveRockerView.CMD_PTZ_UP);
                    isPtzUp = true;
                }
            }

            @Override
            public void onStop() {
                stopPtz();

            }
        };
        PtzTouchWrapper ptzUpWrapper = new PtzTouchWrapper(ivUp);
        ptzUpWrapper.setPtzTouchCallback(onUpTouchCallback);

        PtzTouchWrapper.OnPtzTouchCallback onDownTouchCallback = new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                if (!isPtzDown) {
                    stopPtz();
                    start(LiveRockerView.CMD_PTZ_DOWN);
                    isPtzDown = true;
                }
            }

            @Override
            public void onStop() {
                stopPtz();
            }
        };
        PtzTouchWrapper ptzDownWrapper = new PtzTouchWrapper(ivDown);
        ptzDownWrapper.setPtzTouchCallback(onDownTouchCallback);
    }

    /**
     * At most one of these flags is true at a time, because each start path calls stopPtz first.
     */
    protected boolean isPtzLeft, isPtzRight, isPtzUp, isPtzDown;

    /**
     * Sends a stop for each flagged direction and clears its flag. For example, with isPtzUp true,
     * it sends a stop for up and leaves all four flags false.
     */
    protected void stopPtz() {
        if (isPtzLeft) {
            stop(LiveRockerView.CMD_PTZ_LEFT);
            isPtzLeft = false;
        }
        if (isPtzRight) {
            stop(LiveRockerView.CMD_PTZ_RIGHT);
            isPtzRight = false;
        }
        if (isPtzUp) {
            stop(LiveRockerView.CMD_PTZ_UP);
            isPtzUp = false;
        }
        if (isPtzDown) {
            stop(LiveRockerView.CMD_PTZ_DOWN);
            isPtzDown = false;
        }
    }

    public void start(final String cmd) {
        action(cmd, "start");
    }

    public void stop(final String cmd) {
        action(cmd, "stop");
    }

    /**
     * 云台控制命令
     *
     * @param cmd    命令
     * @param action start 开始
     *               stop 停止
     */
    public void action(final String cmd, final String action) {
        final String channel = "" + mChannel;
        final String ptzSpeed = "" + getPtzSpeed();
        // The duration sent with the command comes from the cached capability rather than from a
        // fixed value.
        final String step = "" + LiveRockerView.getLastTime(mPtzCap);
        LogUtils.v("tag", "cmd:" + cmd + "  channel:" + channel + "  ptzSpeed:" + ptzSpeed + "  lastTime:" + step + "  action:" + action);
        CmdPtz cmdPtz = new CmdPtz(mCmdManager);
        cmdPtz.ptzAction(mDid, channel, cmd, ptzSpeed, step, action, new CmdSerialCallback() {
            @Override
            public boolean onResponse(String cmd, Intent data) {
                String result = data.getStringExtra("result");
                if (!"ok".equals(result)) {
                    // Any result other than ok is otherwise ignored; only these two codes show the
                    // low-battery toast.
                    if ("-1859583998".equals(result) || "-1859583997".equals(result)) {
                        showToast(R.string.device_battery_level_is_too_low_ptz); // 电量过低，不支持转动
                    }
                }
                return true;
            }

            @Override
            protected boolean onResult(String result, Intent data) {
                return false;
            }
        });
    }

}
