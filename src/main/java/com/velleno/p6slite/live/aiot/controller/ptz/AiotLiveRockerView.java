/*
 * Drives pan-tilt camera movement from two joystick widgets, a portrait one and a movable
 * landscape one, both reporting to the same shake listener. Drag direction changes go through
 * getDirection, which stops any running move and sends a "start" command; release sends "stop" for
 * whichever direction flag is still set. Single taps send a command with no action type, and a
 * center tap opens a speed dialog, fetching the settings over the network for non-zero channels.
 * The four direction flags, ptzChannel and capMap are shared by the listener and the helpers, and
 * initView must run before initData or refreshRockView because both dereference the views.
 */
package com.velleno.p6slite.live.aiot.controller.ptz;

import static com.velleno.p6slite.view.RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE;
import static com.velleno.p6slite.view.RockerView.DirectionMode.DIRECTION_2_HORIZONTAL;
import static com.velleno.p6slite.view.RockerView.DirectionMode.DIRECTION_4_ROTATE_45;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.ptz.CmdPtz;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.PtzSpeedCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.live.helper.PtzSpeedManager;
import com.velleno.p6slite.model.xmlconfig.PTZCFG;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.view.RockerView;

import java.util.HashMap;

public class AiotLiveRockerView extends BaseAiotLivePtzController {
    protected RockerView rockerView;
    public static String CMD_PTZ_UP = "up";
    public static String CMD_PTZ_DOWN = "down";
    public static String CMD_PTZ_LEFT = "left";
    public static String CMD_PTZ_RIGHT = "right";
    private PTZDevCap mPtzCap;
    /**
     * Looked up with Boolean.TRUE.equals, so a channel with no entry counts the same as one mapped
     * to false.
     */
    public HashMap<Integer, Boolean> capMap = new HashMap<>();

    /**
     * At most one flag is true at a time, because getDirection runs onFinish, clearing all four,
     * before setting a new one.
     */
    private boolean isPtzLeft, isPtzRight, isPtzUp, isPtzDown;
    private View ivPtzLand;
    protected int ptzChannel;
    private RockerView rockerViewLand;
    private PTZCFG mPtz;

    public void setPtz(PTZCFG ptz) {
        mPtz = ptz;
    }

    public AiotLiveRockerView(View rootView) {
        super(rootView);
        // Read once, from cache, at construction; a null result is tolerated because getLastTime
        // treats it as "no one-step support".
        mPtzCap = PtzCapManager.INSTANCE.getPtzCapFromCache(mDid);
    }

    @Override
    protected void initView() {
        rockerView = findViewById(R.id.live_ptz_rocker);
        rockerViewLand = findViewById(R.id.land_rocker_view);
        ivPtzLand = findViewById(R.id.land_iv_ptz);
    }

    @Override
    public void initData() {
        rockerView.setCallBackMode(CALL_BACK_MODE_STATE_CHANGE);
        rockerView.setOnShakeListener(DIRECTION_4_ROTATE_45, mOnShakeListener);
        rockerViewLand.setMove(true);
        rockerViewLand.setCallBackMode(CALL_BACK_MODE_STATE_CHANGE);
        rockerViewLand.setOnShakeListener(DIRECTION_4_ROTATE_45, mOnShakeListener);
    }

    public void landscape() {
        // Delayed by 200 ms so ivPtzLand has been placed before its window position is read.
        rockerViewLand.postDelayed(() -> {
            int location[] = new int[2];
            ivPtzLand.getLocationInWindow(location);
            // Example: with the icon at (400, 500) and 1 dp = 2 px, x = 400 + 22 - 120 = 302 and y
            // = 500 - 306 = 194.
            int x = location[0] + ScreenUtils.dip2px(mContext,11) - ScreenUtils.dip2px(mContext,60);
            int y = location[1] - ScreenUtils.dip2px(mContext,153);
            rockerViewLand.moveRockerView(x, y);
        }, 200);
    }

    private RockerView.OnShakeListener mOnShakeListener = new RockerView.OnShakeListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void direction(RockerView.Direction direction) {
            // Passes this listener so getDirection can call its onFinish to stop the previous move
            // before starting a new one.
            getDirection(direction,this);
        }

        @Override
        public void onFinish() {
            // Sends a stop only for a direction that was started, then clears its flag; with
            // nothing moving, no command is sent.
            if (isPtzLeft) {
                stop(CMD_PTZ_LEFT);
                isPtzLeft = false;
            }
            if (isPtzRight) {
                stop(CMD_PTZ_RIGHT);
                isPtzRight = false;
            }
            if (isPtzUp) {
                stop(CMD_PTZ_UP);
                isPtzUp = false;
            }
            if (isPtzDown) {
                stop(CMD_PTZ_DOWN);
                isPtzDown = false;
            }
        }

        @Override
        public void onSingleClick(RockerView.Direction direction) {
            Log.e("tag", "dirction :" + direction.name());
            // Diagonals fold onto one axis: down-left to left, up-left to up, down-right to down,
            // up-right to right; the null action type marks a tap rather than a start or stop.
            switch (direction) {
                case DIRECTION_DOWN_LEFT:
                case DIRECTION_LEFT:
                    action(CMD_PTZ_LEFT, null);
                    break;
                case DIRECTION_UP_LEFT:
                case DIRECTION_UP:
                    action(CMD_PTZ_UP, null);
                    break;
                case DIRECTION_DOWN_RIGHT:
                case DIRECTION_DOWN:
                    action(CMD_PTZ_DOWN, null);
                    break;
                case DIRECTION_UP_RIGHT:
                case DIRECTION_RIGHT:
                    action(CMD_PTZ_RIGHT, null);
                    break;
                case DIRECTION_CENTER:
                    // Channel 0 always qualifies; other channels need a TRUE capMap entry. Nothing
                    // happens at all while mPtz is null, even for channels that fetch their own
                    // config.
                    if (ptzChannel == 0 || Boolean.TRUE.equals(capMap.get(ptzChannel))) {
                        if (mPtz != null) {
                            if (ptzChannel == 0 ) {
                                new AiotLivePtzSpeed(mRootView).showPtzSpeedDialog(mPtz);
                            } else {
                                if (Boolean.TRUE.equals(capMap.get(ptzChannel))) {
                                    showCommonDialog();
                                    // The channel is passed as ptzChannel + 1 here and to the
                                    // dialog, unlike action, which sends getChannel unchanged. The
                                    // loading dialog is dismissed on both success and failure.
                                    PtzSpeedManager.INSTANCE.getPtzSpeedFromNetwork(mDid, ptzChannel + 1, mCmdManager, mCmdHandler,
                                            new PtzSpeedCallback() {
                                                @Override
                                                public void onSuccess(PTZCFG ptzcfg) {
                                                    dismissCommonDialog();
                                                    new AiotLivePtzSpeed(mRootView).showPtzSpeedDialog(ptzcfg, ptzChannel + 1);
                                                }

                                                @Override
                                                public void onFailed() {
                                                    dismissCommonDialog();
                                                }
                                            });
                                }
                            }
                        }
                    }
                    break;
            }
        }

    };

    /**
     * Repeated reports of the same direction send nothing because its flag is already set.
     * Example: dragging from left to up-left sends stop "left", then start "up".
     */
    private void getDirection(RockerView.Direction direction,RockerView.OnShakeListener onShakeListener) {
        Log.e("tag", "dirction :" + direction.name());
        switch (direction) {
            case DIRECTION_DOWN_LEFT:
            case DIRECTION_LEFT:
                if (!isPtzLeft) {
                    onShakeListener.onFinish();
                    start(CMD_PTZ_LEFT);
                    isPtzLeft = true;
                }
                break;
            case DIRECTION_UP_LEFT:
            case DIRECTION_UP:
                if (!isPtzUp) {
                    onShakeListener.onFinish();
                    start(CMD_PTZ_UP);
                    isPtzUp = true;
                }
                break;
            case DIRECTION_DOWN_RIGHT:
            case DIRECTION_DOWN:
                if (!isPtzDown) {
                    onShakeListener.onFinish();
                    start(CMD_PTZ_DOWN);
                    isPtzDown = true;
                }
                break;
            case DIRECTION_UP_RIGHT:
            case DIRECTION_RIGHT:
                if (!isPtzRight) {
                    onShakeListener.onFinish();
                    start(CMD_PTZ_RIGHT);
                    isPtzRight = true;
                }
                break;

        }
    }

    /**
     * Press-and-hold commands: start is sent when a drag enters a direction and stop is sent from
     * onFinish.
     */
    public void start(String cmd) {
        action(cmd, "start");
    }

    public void stop(String cmd) {
        action(cmd, "stop");
    }

    /**
     * Falls back to channel 0 whenever checkPtzSupportOtherChannel returns false, whatever
     * ptzChannel holds.
     */
    protected int getChannel() {
        return checkPtzSupportOtherChannel() ? ptzChannel : 0;
    }

    public void action(String cmd, String actionType) {
        // Every parameter is sent as a decimal string; speed and step time are read fresh on each
        // command.
        String channel = "" + getChannel();
        String speed = "" + getPtzSpeed();
        String lastTime = "" + getLastTime(mPtzCap);
        CmdPtz cmdPtz = new CmdPtz(mCmdManager);
        // onResponse returns true for every result, and only the two listed codes produce user
        // feedback; any other failure passes silently.
        cmdPtz.ptzAction(mDid, channel, cmd, speed, lastTime, actionType, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent response) {
                return false;
            }

            @Override
            public boolean onResponse(String xml, Intent response) {
                String result = response.getStringExtra("result");
                // these result codes mean the battery is too low to move the PTZ
                if (!"ok".equals(result)
                        && ("-1859583998".equals(result) || "-1859583997".equals(result))) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                }
                return true;

            }

        });
    }

    /**
     * Returns 500 when the capability, its PanTile, its OneStep or OneStep support is missing, and
     * 0 only when one-step moves are supported.
     */
    public static int getLastTime(PTZDevCap ptzCap) {
        return (ptzCap == null || ptzCap.PanTile == null || ptzCap.PanTile.OneStep == null || !ptzCap.PanTile.OneStep.Support) ? 500 : 0;

    }

    /**
     * Both rockers get the same axis support flags and differ only in the first updateView
     * argument.
     */
    public void refreshRockView(PTZDevCap ptzCap, boolean isShowCenter) {
        boolean isSupportUpDown = PtzHelper.isUpDown(ptzCap);
        boolean isHorDir = PtzHelper.isLeftRight(ptzCap);
        rockerView.updateView(false, isSupportUpDown, isHorDir, isShowCenter);
        rockerViewLand.updateView(true, isSupportUpDown, isHorDir, isShowCenter);

        // Both axes give four directions rotated 45 degrees; a single axis gives two-way vertical
        // or horizontal; with neither axis supported, the listeners keep their previous direction
        // mode.
        if(isSupportUpDown && isHorDir) {
            rockerView.setCallBackMode(CALL_BACK_MODE_STATE_CHANGE);
            rockerView.setOnShakeListener(DIRECTION_4_ROTATE_45, mOnShakeListener);
            rockerViewLand.setMove(true);
            rockerViewLand.setCallBackMode(CALL_BACK_MODE_STATE_CHANGE);
            rockerViewLand.setOnShakeListener(DIRECTION_4_ROTATE_45, mOnShakeListener);
        } else if(isSupportUpDown) {
            rockerView.setCallBackMode(CALL_BACK_MODE_STATE_CHANGE);
            rockerView.setOnShakeListener(RockerView.DirectionMode.DIRECTION_2_VERTICAL, mOnShakeListener);
            rockerViewLand.setMove(true);
            rockerViewLand.setCallBackMode(CALL_BACK_MODE_STATE_CHANGE);
            rockerViewLand.setOnShakeListener(RockerView.DirectionMode.DIRECTION_2_VERTICAL, mOnShakeListener);
        } else if(isHorDir){
            rockerView.setCallBackMode(CALL_BACK_MODE_STATE_CHANGE);
            rockerView.setOnShakeListener(DIRECTION_2_HORIZONTAL, mOnShakeListener);
            rockerViewLand.setMove(true);
            rockerViewLand.setCallBackMode(CALL_BACK_MODE_STATE_CHANGE);
            rockerViewLand.setOnShakeListener(DIRECTION_2_HORIZONTAL, mOnShakeListener);
        }

    }

    /**
     * Also changes the channel used by getChannel and by center taps, so it should run whenever
     * the selected channel changes.
     */
    public void updateRockerViewCenter(int channel) {
        ptzChannel = channel;
        // Uses the same test as the center-tap branch, so the center is shown only where tapping
        // it can act.
        boolean isShowCenter = channel == 0 || Boolean.TRUE.equals(capMap.get(channel));
        rockerView.setCenterView(isShowCenter);
        rockerViewLand.setCenterView(isShowCenter);

    }

}
