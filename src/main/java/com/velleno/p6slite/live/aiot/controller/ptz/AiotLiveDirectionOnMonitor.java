/*
 * Lays a set of arrow buttons over the first monitor view and turns press-and-hold on each arrow
 * into pan/tilt start and stop commands for the current device. The capability set read from cache
 * in the constructor decides which arrows are visible and whether the overlay may be shown at all.
 * Each arrow's touch callback first stops whatever direction is running, then starts its own and
 * records it in one of four flags, so within this class at most one flag is true at a time. All
 * commands go through action, which adds channel, speed and duration before handing them to the
 * device manager.
 */
package com.velleno.p6slite.live.aiot.controller.ptz;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.live.controller.ptz.LiveRockerView;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.live.helper.PtzTouchWrapper;
import com.velleno.p6slite.live.view.EasyFourMonitorView;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.LogUtils;
import com.velleno.p6slite.utils.UIUtils;

/**
 * 数字业务——云台上下左右，覆盖到监控上
 */
public class AiotLiveDirectionOnMonitor extends BaseAiotLivePtzController {

    /** 覆盖到监控图像画面上 */
    protected ViewGroup vgMonitor, layoutDirection;
    /** 方向控制 */
    protected ImageView ivLeft, ivRight, ivUp, ivDown;
    /** 云台控制能力集 */
    protected final PTZDevCap mPtzCap;
    /** 是否正在控制方向 */
    protected boolean isPtzLeft, isPtzRight, isPtzUp, isPtzDown;

    public AiotLiveDirectionOnMonitor(View root) {
        super(root);
        // Capabilities come from a cache keyed by the device id; they decide both which arrows are
        // visible and what show and isShow do.
        mPtzCap = PtzCapManager.INSTANCE.getPtzCapFromCache(mDid);
    }

    @Override
    protected void initView() {
        vgMonitor = getVgMonitor();
        // With attachToRoot true, inflate returns the parent group rather than the inflated
        // layout, so the lookups below search the whole monitor group for these ids.
        View root = LayoutInflater.from(mContext).inflate(R.layout.layout_ptz_direction_on_monitor, vgMonitor, true);
        layoutDirection = root.findViewById(R.id.layout_ptz_direction_on_monitor);
        ivLeft = root.findViewById(R.id.iv_ptz_left);
        ivRight = root.findViewById(R.id.iv_ptz_right);
        ivUp = root.findViewById(R.id.iv_ptz_up);
        ivDown = root.findViewById(R.id.iv_ptz_down);
        initImageView();
    }

    // 初始化显示哪些方向
    protected void initImageView() {
        ivLeft.setImageResource(R.drawable.ic_dual_live_ptz_left);
        ivUp.setImageResource(R.drawable.ic_dual_live_ptz_up);
        ivRight.setImageResource(R.drawable.ic_dual_live_ptz_right);
        ivDown.setImageResource(R.drawable.ic_dual_live_ptz_down);
        // Four cases follow: both axes show all arrows, up/down alone shows only up and down,
        // left/right alone shows only left and right, and neither hides all four.
        boolean isUpDown = PtzHelper.isUpDown(mPtzCap);
        boolean isLeftRight = PtzHelper.isLeftRight(mPtzCap);
        if (isUpDown && isLeftRight) {
            UIUtils.setVisibility(ivLeft, true);
            UIUtils.setVisibility(ivUp, true);
            UIUtils.setVisibility(ivRight, true);
            UIUtils.setVisibility(ivDown, true);
        } else if (isUpDown) {
            UIUtils.setVisibility(ivLeft, false);
            UIUtils.setVisibility(ivUp, true);
            UIUtils.setVisibility(ivRight, false);
            UIUtils.setVisibility(ivDown, true);
        } else if (isLeftRight) {
            UIUtils.setVisibility(ivLeft, true);
            UIUtils.setVisibility(ivUp, false);
            UIUtils.setVisibility(ivRight, true);
            UIUtils.setVisibility(ivDown, false);
        } else {
            UIUtils.setVisibility(ivLeft, false);
            UIUtils.setVisibility(ivUp, false);
            UIUtils.setVisibility(ivRight, false);
            UIUtils.setVisibility(ivDown, false);
        }
    }

    protected ViewGroup getVgMonitor() {
        // Only the monitor at key 0 gets the overlay; a four-pane view is unwrapped to its inner
        // group so the arrows sit inside the picture area.
        ViewGroup vgMonitor = mMonitorView.getRealMonitorMap().get(0);
        if (vgMonitor instanceof EasyFourMonitorView) {
            vgMonitor = ((EasyFourMonitorView) vgMonitor).getMonitorViewGroup();
        }
        return vgMonitor;
    }

    public void show(boolean isShow) {
        // When the capability set rules out the rocker, the call does nothing and the overlay
        // keeps whatever visibility it already has.
        if (PtzHelper.isShowRockerView(mPtzCap)) {
            UIUtils.setVisibility(layoutDirection, isShow);
        }
    }

    /** 检查是否已经显示 */
    public boolean isShow() {
        // Reports false whenever the rocker is not allowed, even if the layout happens to be
        // visible; otherwise a null layout also counts as hidden.
        if (PtzHelper.isShowRockerView(mPtzCap)) {
            return layoutDirection != null && layoutDirection.getVisibility() == View.VISIBLE;
        } else {
            return false;
        }
    }

    @Override
    public void initData() {
        new PtzTouchWrapper(ivLeft).setPtzTouchCallback(new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                // The flag guard drops repeated onStart calls for an arrow already moving, so one
                // hold sends a single start; stopPtz runs first so switching from another arrow
                // sends that arrow's stop before this start. The other three arrows follow the
                // same pattern.
                if (!isPtzLeft) {
                    stopPtz();
                    start(LiveRockerView.CMD_PTZ_LEFT);
                    isPtzLeft = true;
                }
            }

            @Override
            public void onStop() {
                // Release stops every active direction, not just left, and clears the flag so the
                // next press starts again.
                stopPtz();
            }
        });
        new PtzTouchWrapper(ivRight).setPtzTouchCallback(new PtzTouchWrapper.OnPtzTouchCallback() {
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
        });
        new PtzTouchWrapper(ivUp).setPtzTouchCallback(new PtzTouchWrapper.OnPtzTouchCallback() {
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
        });
        new PtzTouchWrapper(ivDown).setPtzTouchCallback(new PtzTouchWrapper.OnPtzTouchCallback() {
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
        });
    }

    protected void stopPtz() {
        // Only flagged directions get a stop command, so calling this with nothing active sends
        // nothing; each flag is cleared right after its stop.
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

    public void start(String ptz) {
        action(ptz, "start");
    }

    public void stop(String ptz) {
        action(ptz, "stop");
    }

    public void action(String ptz, String action) {
        // Channel is fixed at "0"; speed and duration are turned into strings by concatenation, so
        // a speed of 5 is sent as "5".
        String channel = "0";
        String ptzSpeed = getPtzSpeed() + "";
        String lastTime =  AiotLiveRockerView.getLastTime(mPtzCap) + "";
        LogUtils.v("tag", "cmd:" + ptz + "  channel:" + channel + "  ptzSpeed:" + ptzSpeed + "  lastTime:" + lastTime + "  action:" + action);
        DevicesManage.getInstance().ptzNormal(mDid, channel, ptz, ptzSpeed, lastTime, action);
    }
}
