/*
 * Turns touches on an NVR live-view screen into pan, tilt, zoom and focus commands for the channel
 * shown in the monitor view. initView binds the portrait and landscape controls, and initData
 * wires them and asks for the stored PTZ speed. Zoom and focus buttons send start/stop pairs
 * through DevicesManage.ptzNormal with a fixed 500 time value. Rocker drags, rocker taps and
 * monitor swipes go through CmdPtz with a time from getLastTime. The eight isPtz flags record
 * which direction is running, so every new direction or release first stops the one already
 * started.
 */
package com.velleno.p6slite.live.cctv.nvr.controller.ptz;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.ptz.CmdPtz;
import com.velleno.p6slite.interfaces.PtzSpeedCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.cctv.controller.ptz.BaseCCTVLivePtz;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.live.helper.PtzSpeedManager;
import com.velleno.p6slite.live.helper.PtzTouchWrapper;
import com.velleno.p6slite.live.view.EasyCCTVNvrMonitorView;
import com.velleno.p6slite.model.xmlconfig.PTZCFG;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.RockerView;

/**
 * PTZ panel controller for an NVR channel; initView must run before initData, since initData
 * attaches listeners to the views that initView looks up.
 */
public class CCTVNVRPtzFunc extends BaseCCTVLivePtz {
    /**
     * Holds the configuration from the most recent speed query, or null if that query returned
     * none.
     */
    protected PTZCFG mPtzCfg;

    protected ConstraintLayout cl_ptz;
    protected EasyCCTVNvrMonitorView nvrMonitorView;

    /**
     * Zero means no speed has been loaded yet; getPtzSpeed replaces zero with 9 when a command is
     * built.
     */
    protected int mPtzSpeed = 0;
    protected RockerView mRockerView;
    protected RockerView mRockerViewLand;
    /**zoom*/
    protected RelativeLayout rlZoom;
    /**focus*/
    protected RelativeLayout rlFocus;
    protected ImageView ivFocusPlus;
    protected ImageView ivFocusReduce;
    protected ImageView ivZoomPlus;
    protected ImageView ivZoomReduce;
    private ImageView ivFocusPlusLand;
    private ImageView ivFocusReduceLand;
    private ImageView ivZoomPlusLand;
    private ImageView ivZoomReduceLand;
    private View line_ptz;
    private TextView tvTabPtz;
    /**
     * Remembered so that showUi can restore the zoom and focus rows set by updateNvrPtzVisibility
     * after the panel was hidden.
     */
    private boolean mShowNvrZoom;
    private boolean mShowNvrFocus;
    /**
     * At most one of the eight direction flags is true at a time, because getDirection calls
     * onFinish, which clears all of them, before it sets a new one.
     */
    private boolean isPtzUp;
    private boolean isPtzDown;
    private boolean isPtzLeft;
    private boolean isPtzRight;
    private boolean isPtzLeftUp;
    private boolean isPtzRightUp;
    private boolean isPtzLeftDown;
    private boolean isPtzRightDown;

    public CCTVNVRPtzFunc(View view) {
        super(view);
    }


    /**
     * Looks up portrait and landscape copies of each control; both copies later share the same
     * handlers, so either layout drives the same commands.
     */
    @Override
    protected void initView() {
        super.initView();
        tvTabPtz = findViewById(R.id.tv_tab_ptz);
        line_ptz = findViewById(R.id.line_ptz);
        nvrMonitorView = findViewById(R.id.live_monitor_view);
        cl_ptz = findViewById(R.id.cl_ptz);
        mRockerView = findViewById(R.id.live_af_ptz_rocker);
        mRockerViewLand = findViewById(R.id.land_rocker_view);
        rlZoom = findViewById(R.id.rl_ptz_zoom);
        rlFocus = findViewById(R.id.rl_ptz_focus);
        ivFocusPlus = findViewById(R.id.iv_plus_foucus);
        ivFocusReduce = findViewById(R.id.iv_reduce_focus);
        ivZoomPlus = findViewById(R.id.iv_plus);
        ivZoomReduce = findViewById(R.id.iv_reduce);
        ivFocusPlusLand = findViewById(R.id.land_iv_plus_foucus);
        ivFocusReduceLand = findViewById(R.id.land_iv_reduce_focus);
        ivZoomPlusLand = findViewById(R.id.land_iv_plus);
        ivZoomReduceLand = findViewById(R.id.land_iv_reduce);
    }

    /**
     * Wires the buttons and rockers first, then starts the asynchronous speed query; any command
     * sent before the query returns uses the default speed of 9.
     */
    @Override
    protected void initData() {
        initFocus();
        initZoom();
        initRockerView();
        updateMonitor();
    }

    /**
     * Asks PtzSpeedManager for the device's PTZ configuration; the callback stores the config and
     * takes its Speed string as the new speed.
     */
    public void updateMonitor() {
        PtzSpeedManager.INSTANCE.getPtzSpeed(mDid, mCmdManager, mCmdHandler, new PtzSpeedCallback() {
            @Override
            public void onSuccess(PTZCFG cfg) {
                mPtzCfg = cfg;
                // A null config or empty Speed leaves mPtzSpeed unchanged, so the default of 9
                // still applies.
                if (cfg != null && !TextUtils.isEmpty(cfg.Speed)) {
                    mPtzSpeed = Integer.parseInt(cfg.Speed);
                }

            }
        });
    }

    /**
     * Gives each focus button a press-and-hold behaviour through PtzTouchWrapper: onStart sends a
     * start command and onStop sends a stop command.
     */
    private void initFocus() {
        new PtzTouchWrapper(ivFocusPlus).setPtzTouchCallback(new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                focusPlusStart();
            }

            @Override
            public void onStop() {
                focusPlusStop();
            }
        });

        // The landscape copy calls the same methods as the portrait button, so the two layouts
        // behave the same.
        new PtzTouchWrapper(ivFocusPlusLand).setPtzTouchCallback(new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                focusPlusStart();
            }

            @Override
            public void onStop() {
                focusPlusStop();
            }
        });

        new PtzTouchWrapper(ivFocusReduce).setPtzTouchCallback(new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                focusReduceStart();
            }

            @Override
            public void onStop() {
                focusReduceStop();
            }
        });

        new PtzTouchWrapper(ivFocusReduceLand).setPtzTouchCallback(new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                focusReduceStart();
            }

            @Override
            public void onStop() {
                focusReduceStop();
            }
        });
    }

    /**
     * Same hold pattern as the focus buttons, but for zoom in and zoom out on both layouts.
     */
    private void initZoom() {
        new PtzTouchWrapper(ivZoomPlus).setPtzTouchCallback(new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                zoomPlusStart();
            }

            @Override
            public void onStop() {
                zoomPlusStop();
            }
        });

        new PtzTouchWrapper(ivZoomPlusLand).setPtzTouchCallback(new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                zoomPlusStart();
            }

            @Override
            public void onStop() {
                zoomPlusStop();
            }
        });

        new PtzTouchWrapper(ivZoomReduce).setPtzTouchCallback(new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                zoomReduceStart();
            }

            @Override
            public void onStop() {
                zoomReduceStop();
            }
        });

        new PtzTouchWrapper(ivZoomReduceLand).setPtzTouchCallback(new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                zoomReduceStart();
            }

            @Override
            public void onStop() {
                zoomReduceStop();
            }
        });
    }


    /**
     * Both rockers report only direction changes and share mOnShakeListener, so they also share
     * its direction flags.
     */
    private void initRockerView() {
        mRockerView.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE);
        mRockerView.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, mOnShakeListener);

        mRockerViewLand.setMove(true);
        mRockerViewLand.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE);
        mRockerViewLand.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, mOnShakeListener);
    }

    /**
     * Starts zooming with a 500 time value through ptzAction and shows a toast naming the action;
     * the matching stop goes out when the finger lifts.
     */
    private void zoomPlusStart() {
        ptzStart(CMD_ZOOM_IN);
        showToast(R.string.zoomin);
    }

    private void zoomPlusStop() {
        ptzStop(CMD_ZOOM_IN);
    }

    private void zoomReduceStart() {
        ptzStart(CMD_ZOOM_OUT);
        showToast(R.string.zoomout);
    }

    private void zoomReduceStop() {
        ptzStop(CMD_ZOOM_OUT);
    }

    private void focusPlusStart() {
        ptzStart(CMD_FOCUS_NEAR);
        showToast(R.string.focusnear);
    }

    private void focusPlusStop() {
        ptzStop(CMD_FOCUS_FAR);
    }

    private void focusReduceStart() {
        ptzStart(CMD_FOCUS_FAR);
        showToast(R.string.focusfar);
    }

    private void focusReduceStop() {
        ptzStop(CMD_FOCUS_NEAR);
    }


    /**
     * Shows the panel; the rocker appears only if the device capability allows it, and the zoom
     * and focus rows follow the stored flags rather than the device capability.
     */
    @Override
    public void showUi(int orientation) {
        cl_ptz.setVisibility(View.VISIBLE);
        UIUtils.setVisibility(mRockerView, PtzHelper.isShowRockerView(mPtzDevCap));
        UIUtils.setVisibility(rlZoom, mShowNvrZoom);
        UIUtils.setVisibility(rlFocus, mShowNvrFocus);
        line_ptz.setVisibility(View.VISIBLE);
        tvTabPtz.setTextColor(mContext.getResources().getColor(R.color.toolbar_view_landscape_bg));
    }

    /**
     * Stores the flags and applies them at once, so the rows are right now and also after the next
     * showUi.
     */
    public void updateNvrPtzVisibility(boolean showZoom, boolean showFocus) {
        mShowNvrZoom = showZoom;
        mShowNvrFocus = showFocus;
        UIUtils.setVisibility(rlZoom, showZoom);
        UIUtils.setVisibility(rlFocus, showFocus);
    }

    @Override
    public void hideUi() {
        cl_ptz.setVisibility(View.GONE);
        line_ptz.setVisibility(View.GONE);
        tvTabPtz.setTextColor(mContext.getResources().getColor(R.color.color_passenger_flow_tv));
    }

    /**
     * Zoom and focus path: always sends a 500 time value, unlike the rocker path, whose time comes
     * from getLastTime.
     */
    public void ptzStart(String ptz) {
        ptzAction(ptz, "start", 500);
    }

    public void ptzStop(String ptz) {
        ptzAction(ptz, "stop", 500);
    }

    /**
     * Reads the current channel and speed each time, so switching channels or loading a new speed
     * affects the next command; all values are sent as strings.
     */
    public void ptzAction(String ptz, String action, int time) {
        String channel = "" + nvrMonitorView.getCurChannel();
        String speed = "" + getPtzSpeed();
        String timeStr = "" + time;
        DevicesManage.getInstance().ptzNormal(mDid, channel, ptz, speed, timeStr, action);
    }

    /**
     * Example: if the config had no Speed, mPtzSpeed is 0, so it becomes 9 and every command
     * carries "9"; a loaded value such as 5 is returned unchanged.
     */
    @Override
    public int getPtzSpeed() {
        if (mPtzSpeed == 0) {
            mPtzSpeed = 9;
        }
        return mPtzSpeed;
    }

    /**
     * One listener shared by both rockers; direction() starts movement and onFinish() stops it,
     * and getDirection also calls onFinish to switch directions.
     */
    private RockerView.OnShakeListener mOnShakeListener = new RockerView.OnShakeListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void direction(RockerView.Direction direction) {
            getDirection(direction, this);
        }

        // Sends a stop only for the direction whose flag is set and then clears that flag, so a
        // release with nothing running sends no command.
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
            if (isPtzLeftUp) {
                stop(CMD_PTZ_LEFT_UP);
                isPtzLeftUp = false;
            }
            if (isPtzRightUp) {
                stop(CMD_PTZ_RIGHT_UP);
                isPtzRightUp = false;
            }
            if (isPtzLeftDown) {
                stop(CMD_PTZ_LEFT_DOWN);
                isPtzLeftDown = false;
            }
            if (isPtzRightDown) {
                stop(CMD_PTZ_RIGHT_DOWN);
                isPtzRightDown = false;
            }
        }

        // Handles a tap rather than a drag: it sends one command per tap with a null action string
        // and does not touch the direction flags.
        @Override
        public void onSingleClick(RockerView.Direction direction) {
            Log.e("tag", "dirction :" + direction.name());
            if (PtzHelper.isShowExtend(mPtzDevCap)) {
                switch (direction) {
                    case DIRECTION_LEFT:
                        action(CMD_PTZ_LEFT, null);
                        break;
                    case DIRECTION_RIGHT:
                        action(CMD_PTZ_RIGHT, null);
                        break;
                    case DIRECTION_UP:
                        action(CMD_PTZ_UP, null);
                        break;
                    case DIRECTION_DOWN:
                        action(CMD_PTZ_DOWN, null);
                        break;
                    case DIRECTION_UP_LEFT:
                        action(CMD_PTZ_LEFT_UP, null);
                        break;
                    case DIRECTION_UP_RIGHT:
                        action(CMD_PTZ_RIGHT_UP, null);
                        break;
                    case DIRECTION_DOWN_LEFT:
                        action(CMD_PTZ_LEFT_DOWN, null);
                        break;
                    case DIRECTION_DOWN_RIGHT:
                        action(CMD_PTZ_RIGHT_DOWN, null);
                        break;
                    default:
                        break;
                }
            } else {
                // Without extended capability the rocker has only four moves, so each diagonal
                // folds into one axis: down-left to left, up-right to right, up-left to up,
                // down-right to down.
                switch (direction) {
                    case DIRECTION_LEFT:
                    case DIRECTION_DOWN_LEFT:
                        action(CMD_PTZ_LEFT, null);
                        break;
                    case DIRECTION_RIGHT:
                    case DIRECTION_UP_RIGHT:
                        action(CMD_PTZ_RIGHT, null);
                        break;
                    case DIRECTION_UP:
                    case DIRECTION_UP_LEFT:
                        action(CMD_PTZ_UP, null);
                        break;
                    case DIRECTION_DOWN:
                    case DIRECTION_DOWN_RIGHT:
                        action(CMD_PTZ_DOWN, null);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Turns a drag direction into a start command. A repeat report of the running direction is
     * ignored, while a new direction first stops the old one through listener.onFinish.
     */
    private void getDirection(RockerView.Direction direction, RockerView.OnShakeListener listener) {
        Log.e("tag", "dirction :" + direction.name());
        if (PtzHelper.isShowExtend(mPtzDevCap)) {
            switch (direction) {
                case DIRECTION_LEFT:
                    // Example: a drag from left to up-left calls onFinish, which stops "left" and
                    // clears isPtzLeft, then starts "leftup" and sets isPtzLeftUp.
                    if (!isPtzLeft) {
                        listener.onFinish();
                        start(CMD_PTZ_LEFT);
                        isPtzLeft = true;
                    }
                    break;
                case DIRECTION_RIGHT:
                    if (!isPtzRight) {
                        listener.onFinish();
                        start(CMD_PTZ_RIGHT);
                        isPtzRight = true;
                    }
                    break;
                case DIRECTION_UP:
                    if (!isPtzUp) {
                        listener.onFinish();
                        start(CMD_PTZ_UP);
                        isPtzUp = true;
                    }
                    break;
                case DIRECTION_DOWN:
                    if (!isPtzDown) {
                        listener.onFinish();
                        start(CMD_PTZ_DOWN);
                        isPtzDown = true;
                    }
                    break;
                case DIRECTION_UP_LEFT:
                    if (!isPtzLeftUp) {
                        listener.onFinish();
                        start(CMD_PTZ_LEFT_UP);
                        isPtzLeftUp = true;
                    }
                    break;
                case DIRECTION_UP_RIGHT:
                    if (!isPtzRightUp) {
                        listener.onFinish();
                        start(CMD_PTZ_RIGHT_UP);
                        isPtzRightUp = true;
                    }
                    break;
                case DIRECTION_DOWN_LEFT:
                    if (!isPtzLeftDown) {
                        listener.onFinish();
                        start(CMD_PTZ_LEFT_DOWN);
                        isPtzLeftDown = true;
                    }
                    break;
                case DIRECTION_DOWN_RIGHT:
                    if (!isPtzRightDown) {
                        listener.onFinish();
                        start(CMD_PTZ_RIGHT_DOWN);
                        isPtzRightDown = true;
                    }
                    break;
                default:
                    break;
            }
        } else {
            // Folds the diagonals the same way as onSingleClick, so a drag from up to up-left
            // keeps isPtzUp set and sends no new command.
            switch (direction) {
                case DIRECTION_LEFT:
                case DIRECTION_DOWN_LEFT:
                    if (!isPtzLeft) {
                        listener.onFinish();
                        start(CMD_PTZ_LEFT);
                        isPtzLeft = true;
                    }
                    break;
                case DIRECTION_RIGHT:
                case DIRECTION_UP_RIGHT:
                    if (!isPtzRight) {
                        listener.onFinish();
                        start(CMD_PTZ_RIGHT);
                        isPtzRight = true;
                    }
                    break;
                case DIRECTION_UP:
                case DIRECTION_UP_LEFT:
                    if (!isPtzUp) {
                        listener.onFinish();
                        start(CMD_PTZ_UP);
                        isPtzUp = true;
                    }
                    break;
                case DIRECTION_DOWN:
                case DIRECTION_DOWN_RIGHT:
                    if (!isPtzDown) {
                        listener.onFinish();
                        start(CMD_PTZ_DOWN);
                        isPtzDown = true;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The rocker path uses CmdPtz, and its time value comes from the device capability, not a
     * fixed 500.
     */
    public void start(String ptz) {
        action(ptz, "start");
    }

    public void stop(String ptz) {
        action(ptz, "stop");
    }

    /**
     * Passes 0 as the toast resource, so rocker commands show no toast when they succeed.
     */
    public void action(String ptz, String action) {
        action(ptz, action, 0);
    }

    /**
     * The int argument is a string resource id shown as a toast when the device replies "ok"; 0
     * means no toast.
     */
    private void action(String ptz, String action, int str) {
        String channel = "" + nvrMonitorView.getCurChannel();
        String speed = "" + getPtzSpeed();
        // Either 0 or 500, depending on whether the device reports one-step pan/tilt support.
        String time = "" + getLastTime(mPtzDevCap);
        new CmdPtz(mCmdManager).ptzAction(mDid, channel, ptz, speed, time, action, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xml, Intent intent) {
                return false;
            }

            @Override
            public boolean onResponse(String xml, Intent intent) {
                // The device result arrives as the "result" extra of the response intent.
                String result = intent.getStringExtra("result");
                // Besides "ok", only the two listed result codes lead to the battery-too-low
                // toast; any other result is ignored without a message.
                if ("ok".equals(result)) {
                    if (str != 0) {
                        showToast(str);
                    }
                } else if ("-1859583998".equals(result) || ("-1859583997".equals(result))) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                }

                return true;
            }
        });
    }

    /**
     * Turns a swipe on the video into a single pan or tilt command with a toast. It applies only
     * when e1 is present, the current monitor's glRenderer.m_rate is 0, and the rocker is allowed;
     * otherwise it returns false so other handlers can use the gesture.
     */
    public boolean handleMonitorGesture(MotionEvent e1, MotionEvent e2) {
        if (e1 != null && nvrMonitorView.getCurMonitor().glRenderer.m_rate == 0 && PtzHelper.isShowRockerView(mPtzDevCap)) {
            float distanceX = e2.getX() - e1.getX();
            float distanceY = e2.getY() - e1.getY();
            // The longer axis decides the move. Example: e1 at (100,100) and e2 at (150,110) give
            // dx 50 and dy 10, and 50 > 20, so "left" is sent with the ptzleft toast; swiping
            // right pans left.
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                // The test is strict: a movement of exactly 20 pixels does nothing and falls
                // through to return false.
                if (distanceX > FLING_MIN_DISTANCE) {
                    action(CMD_PTZ_LEFT, null, R.string.ptzleft);
                    return true;
                } else if (distanceX < -FLING_MIN_DISTANCE) {
                    action(CMD_PTZ_RIGHT, null, R.string.ptzright);
                    return true;
                }
            } else {
                if (distanceY > FLING_MIN_DISTANCE) {
                    action(CMD_PTZ_UP, null, R.string.ptzup);
                    return true;
                } else if (distanceY < -FLING_MIN_DISTANCE) {
                    action(CMD_PTZ_DOWN, null, R.string.ptzdown);
                    return true;
                }
            }
        }
        return false;
    }

    public static String CMD_PTZ_LEFT = "left";
    public static String CMD_PTZ_RIGHT = "right";
    public static String CMD_PTZ_UP = "up";
    public static String CMD_PTZ_DOWN = "down";
    public static String CMD_PTZ_LEFT_UP = "leftup";
    public static String CMD_PTZ_RIGHT_UP = "rightup";
    public static String CMD_PTZ_LEFT_DOWN = "leftdown";
    public static String CMD_PTZ_RIGHT_DOWN = "rightdown";
    public static String CMD_ZOOM_OUT = "zoomout";
    public static String CMD_ZOOM_IN = "zoomin";
    public static String CMD_FOCUS_NEAR = "focus_near";
    public static String CMD_FOCUS_FAR = "focus_far";

    /**
     * Minimum swipe length in pixels, on the dominant axis, before handleMonitorGesture sends a
     * command.
     */
    private static final int FLING_MIN_DISTANCE = 20;

    /**
     * Returns 0 when the capability reports PanTile.OneStep.Support and 500 otherwise, including
     * when devCap is null.
     */
    public static int getLastTime(PTZDevCap devCap) {
        if (devCap != null && devCap.PanTile.OneStep.Support) {
            return 0;
        } else {
            return 500;
        }
    }
}
