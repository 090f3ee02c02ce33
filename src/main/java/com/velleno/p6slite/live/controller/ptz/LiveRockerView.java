/*
 * Turns joystick gestures on a portrait and a landscape RockerView into PTZ move commands. Both
 * views share one OnShakeListener. A held drag folds each of eight directions into one of four
 * moves, stops whatever move is running, sends "start" and sets that move's flag; release sends
 * "stop" for every flagged move. A single tap sends one command with no operation, and a tap on
 * the centre opens the speed dialog for the channel chosen by updateRockerViewCenter. initView
 * must run before initData, landscape and updateRockerViewCenter, which use the views it finds.
 */
package com.velleno.p6slite.live.controller.ptz;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.ptz.CmdPtz;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.PtzSpeedCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.controller.BaseLiveController;
import com.velleno.p6slite.live.helper.PtzSpeedManager;
import com.velleno.p6slite.model.xmlconfig.PTZCFG;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.ScreenUtils;
import com.velleno.p6slite.view.RockerView;

import java.util.HashMap;
import java.util.Map;

public class LiveRockerView extends BaseLiveController {


    public static String CMD_PTZ_LEFT = "left";
    public static String CMD_PTZ_RIGHT = "right";
    public static String CMD_PTZ_UP = "up";
    public static String CMD_PTZ_DOWN = "down";
    /**
     * One flag per move, set when its start is sent and cleared when onFinish sends its stop; they
     * keep repeated callbacks for a held direction from resending start.
     */
    private boolean isPtzLeft;
    private boolean isPtzRight;
    private boolean isPtzDown;
    private boolean isPtzUp;
    private View ivPtzLand;
    private PTZCFG mPtz;
    /**
     * Channel last passed to updateRockerViewCenter; 0 makes a centre tap use the stored config,
     * any other value fetches the config for ptzChannel+1.
     */
    private int ptzChannel = 0;
    /**
     * True when a channel offers the centre speed control; a missing key is handled as false.
     */
    public Map<Integer,Boolean> capMap = new HashMap<>();

    protected RockerView rockerView;

    private RockerView rockerViewLand;


    public LiveRockerView(View rootView) {
        super(rootView);
    }

    public void setPtz(PTZCFG ptz) {
        mPtz = ptz;
    }

    @Override
    protected void initView() {
        rockerView = (RockerView) findViewById(R.id.live_ptz_rocker);
        rockerViewLand = (RockerView) findViewById(R.id.land_rocker_view);
        ivPtzLand = findViewById(R.id.land_iv_ptz);
    }

    @Override
    public void initData() {
        rockerView.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE);
        rockerView.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, mOnShakeListener);
        rockerViewLand.setMove(true);
        rockerViewLand.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE);
        rockerViewLand.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, mOnShakeListener);
    }

    public void landscape() {
        // After 200 ms, places the landscape rocker relative to the land_iv_ptz view's position in
        // the window.
        rockerViewLand.postDelayed(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                ivPtzLand.getLocationInWindow(location);
                // Example at density 2: icon at x=500, y=900 gives pivX = 500 + 22 - 120 = 402 and
                // pivY = 900 - 306 = 594.
                int pivX = location[0] + ScreenUtils.dip2px(mContext, 11) - ScreenUtils.dip2px(mContext, 60);
                int pivY = location[1] - ScreenUtils.dip2px(mContext, 153);
                rockerViewLand.moveRockerView(pivX, pivY);
            }
        }, 200);
    }

    private void getDirection(RockerView.Direction direction,RockerView.OnShakeListener onShakeListener) {
        Log.e("tag", "dirction :" + direction.name());
        switch (direction) {
            // Each diagonal folds into one axis: down-left to left, up-right to right, up-left to
            // up, down-right to down.
            case DIRECTION_LEFT:
            case DIRECTION_DOWN_LEFT:
                if (!isPtzLeft) {
                    // Stopping first means a change of direction ends the old move before the new
                    // one starts.
                    onShakeListener.onFinish();
                    start(CMD_PTZ_LEFT);
                    isPtzLeft = true;
                }
                break;
            case DIRECTION_RIGHT:
            case DIRECTION_UP_RIGHT:
                if (!isPtzRight) {
                    onShakeListener.onFinish();
                    start(CMD_PTZ_RIGHT);
                    isPtzRight = true;
                }
                break;
            case DIRECTION_UP:
            case DIRECTION_UP_LEFT:
                if (!isPtzUp) {
                    onShakeListener.onFinish();
                    start(CMD_PTZ_UP);
                    isPtzUp = true;
                }
                break;
            case DIRECTION_DOWN:
            case DIRECTION_DOWN_RIGHT:
                if (!isPtzDown) {
                    onShakeListener.onFinish();
                    start(CMD_PTZ_DOWN);
                    isPtzDown = true;
                }
                break;
        }
    }
    /**
     * Shared by both rockers, so the move flags are shared between them too.
     */
    private RockerView.OnShakeListener mOnShakeListener = new RockerView.OnShakeListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void direction(RockerView.Direction direction) {
            // Passes this listener so getDirection can call onFinish to stop the running move.
            getDirection(direction, this);
        }

        @Override
        public void onFinish() {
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
            switch (direction) {
                // Taps fold diagonals the same way as drags but send a single action with a null
                // operation instead of a start/stop pair.
                case DIRECTION_DOWN_LEFT:
                case DIRECTION_LEFT:
                    action(CMD_PTZ_LEFT, null);
                    break;
                case DIRECTION_UP_RIGHT:
                case DIRECTION_RIGHT:
                    action(CMD_PTZ_RIGHT, null);
                    break;
                case DIRECTION_UP_LEFT:
                case DIRECTION_UP:
                    action(CMD_PTZ_UP, null);
                    break;
                case DIRECTION_DOWN_RIGHT:
                case DIRECTION_DOWN:
                    action(CMD_PTZ_DOWN, null);
                    break;
                case DIRECTION_CENTER: {
                    if (mPtz != null) {
                        // Channel 0 opens the dialog straight from the stored config, with no
                        // network fetch.
                        if(ptzChannel == 0){
                            new LivePtzSpeed(mRootView).showPtzSpeedDialog(mPtz);
                            return;
                        }else {
                            // The null check avoids unboxing a missing entry; a false or missing
                            // entry makes the centre tap do nothing.
                            if(capMap.get(ptzChannel) != null && capMap.get(ptzChannel)){
                                showCommonDialog();
                                // The common dialog stays up while the config for ptzChannel+1 is
                                // fetched; both outcomes dismiss it, and only success opens the
                                // speed dialog, seeded from the fetched Speed.
                                PtzSpeedManager.INSTANCE.getPtzSpeedFromNetwork(mDid, ptzChannel+1, mCmdManager, mCmdHandler, new PtzSpeedCallback() {
                                    @Override
                                    public void onSuccess(PTZCFG result) {
                                        dismissCommonDialog();
                                        new LivePtzSpeed(mRootView).showPtzSpeedDialog(result, ptzChannel+1);
                                    }

                                    @Override
                                    public void onFailed() {
                                        dismissCommonDialog();
                                    }
                                });
                            }
                        }
                        break;
                    }
                }
            }
        }
    };


    public void start(String str) {
        action(str, "start");
    }

    public void stop(String str) {
        action(str, "stop");
    }

    public void action(String str, String operation) {
        // Uses mChannel, not ptzChannel, so moves go to the controller's current channel whatever
        // channel the centre control shows.
        String channel = mChannel + "";
        String speed = getPtzSpeed() + "";
        // Derived from mPtzCap, so every move carries 0 or 500 as its last time.
        String lastTime = getLastTime(mPtzCap) + "";
        new CmdPtz(mCmdManager).ptzAction(mDid, channel, str, speed, lastTime, operation, new CmdSerialCallback() {
            @Override
            public boolean onResponse(String cmd, Intent result) {
                String errStr = result.getStringExtra("result");
                // Only these two result codes show the low-battery toast; every response returns
                // true here.
                if (!"ok".equals(errStr)
                        && ("-1859583998".equals(errStr) || "-1859583997".equals(errStr))) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                }
                return true;
            }

            @Override
            protected boolean onResult(String cmd, Intent result) {
                return false;
            }
        });
    }

    /**
     * Read from the cache once, keyed by mDid when the instance is built; nothing in this class
     * refreshes it.
     */
    private PTZDevCap mPtzCap = PtzCapManager.INSTANCE.getPtzCapFromCache(mDid);
    /**
     * A null capability falls through to 500, so with nothing cached every move sends 500.
     */
    public static int getLastTime(PTZDevCap ptzDevCap) {
        if (ptzDevCap != null && ptzDevCap.PanTile.OneStep.Support) { //单步mLastTime为0，非单步为500
            return 0;
        } else {
            return 500;
        }
    }

    /**
     * Stores the channel for centre taps and shows the centre control on both rockers only when
     * capMap holds an entry for it, using that entry's value; a missing entry hides it.
     */
    public void updateRockerViewCenter(int ptzChannel){
        this.ptzChannel = ptzChannel;
        if(capMap.get(ptzChannel) != null){
            rockerView.setCenterView(capMap.get(ptzChannel));
            rockerViewLand.setCenterView(capMap.get(ptzChannel));
        }else {
            rockerView.setCenterView(false);
            rockerViewLand.setCenterView(false);
        }
    }
}
