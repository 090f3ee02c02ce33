/*
 * Drives a camera's pan-tilt-zoom controls on a live view. A portrait and a landscape rocker
 * joystick move the head, press-and-hold buttons drive zoom and focus, and a tap on the rocker
 * centre opens a speed picker. initData asks for the PTZ capabilities, the device capabilities and
 * the PTZ config, and each answer arrives asynchronously into a field; those fields later decide
 * eight or four directions, which panels show, how long each move lasts and what speed is sent.
 * Rocker drags pass through mOnShakeListener into getDirection, which keeps at most one direction
 * flag set and stops the previous move before starting a new one. Zoom and focus go through
 * ptzStart/ptzStop to DevicesManage, while the rocker goes through action to CmdPtz, so the two
 * paths use different senders and durations.
 */
package com.velleno.p6slite.live.aiot.controller.ptz.afv2;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welteren.gcd10000.core.global.DevicesManage;
import com.velleno.p6slite.R;
import com.velleno.p6slite.cmd.callback.CmdSaveCallback;
import com.velleno.p6slite.cmd.ptz.CmdPtz;
import com.velleno.p6slite.cmd.system.CmdDeviceDigitalMultiple;
import com.velleno.p6slite.dialog.PtzSpeedDialog;
import com.velleno.p6slite.gson.EasyGson;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.interfaces.PtzSpeedCallback;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.live.helper.PtzSpeedManager;
import com.velleno.p6slite.live.helper.PtzTouchWrapper;
import com.velleno.p6slite.model.DigitalMultiple;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZCFG;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.RockerView;
import com.velleno.p6slite.view.ZoomView;

public class AiotLiveAfRockerV2 extends BaseAiotLivePtzV2 {
    /**
     * Direction command strings used as the command parameter for rocker moves; the rocker
     * handlers pick one from the reported direction and pass it to start, stop or action.
     */
    public static String CMD_PTZ_UP = "up";
    public static String CMD_PTZ_DOWN = "down";
    public static String CMD_PTZ_LEFT = "left";
    public static String CMD_PTZ_RIGHT = "right";
    public static String CMD_PTZ_LEFT_UP = "leftup";
    public static String CMD_PTZ_RIGHT_UP = "rightup";
    public static String CMD_PTZ_LEFT_DOWN = "leftdown";
    public static String CMD_PTZ_RIGHT_DOWN = "rightdown";

    protected ConstraintLayout rlRocker;
    protected RockerView mRockerView;
    protected RockerView mRockerViewLand;
    /**
     * PTZ configuration from PtzSpeedManager; it stays null until that callback arrives, and
     * updatePtzSpeed does nothing while it is null because it edits and re-sends this object.
     */
    protected PTZCFG mPtzCfg;
    /**
     * Speed sent with every PTZ command; 0 means no speed has been read yet, and getPtzSpeed
     * replaces it with 9 on first use.
     */
    protected int mPtzSpeed = 0;

    protected RelativeLayout rlZoom;
    protected RelativeLayout rlFocus;

    protected ImageView ivZoomPlus;
    protected ImageView ivZoomReduce;
    protected ImageView ivFocusPlus;
    protected ImageView ivFocusReduce;

    /**
     * Landscape copies of the focus and zoom buttons; initFocus and initZoom attach the same
     * callback to each portrait button and its landscape twin, so both send identical commands.
     */
    private ImageView ivFocusPlusLand;
    private ImageView ivFocusReduceLand;
    private ImageView ivZoomPlusLand;
    private ImageView ivZoomReduceLand;

    /**
     * Zoom and focus command strings, sent through ptzStart and ptzStop rather than through
     * action.
     */
    public static String CMD_ZOOM_OUT = "zoomout";
    public static String CMD_ZOOM_IN = "zoomin";
    public static String CMD_FOCUS_NEAR = "focus_near";
    public static String CMD_FOCUS_FAR = "focus_far";

    protected ZoomView layoutZoom;
    /**
     * Last zoom multiple parsed from the device; it is used only to fill layoutZoom.
     */
    private DigitalMultiple mDigitalMultiple;

    public AiotLiveAfRockerV2(View parentView) {
        super(parentView);
    }

    @Override
    protected void initView() {
        super.initView();
        layoutZoom = findViewById(R.id.layout_zoom);
        rlRocker = findViewById(R.id.layout_rocker);
        mRockerView = findViewById(R.id.live_af_ptz_rocker);
        mRockerViewLand = findViewById(R.id.land_rocker_view);
        View viewPtz = findViewById(R.id.layout_cctv_live_ptz);
        // The zoom and focus rows are looked up inside the PTZ container view, while every other
        // view is looked up on the whole parent.
        rlZoom = viewPtz.findViewById(R.id.rl_ptz_zoom);
        rlFocus = viewPtz.findViewById(R.id.rl_ptz_focus);

        ivFocusPlus = findViewById(R.id.iv_plus_foucus);
        ivFocusReduce = findViewById(R.id.iv_reduce_focus);
        ivZoomPlus = findViewById(R.id.iv_plus);
        ivZoomReduce = findViewById(R.id.iv_reduce);

        ivFocusPlusLand = findViewById(R.id.land_iv_plus_foucus);
        ivFocusReduceLand = findViewById(R.id.land_iv_reduce_focus);
        ivZoomPlusLand = findViewById(R.id.land_iv_plus);
        ivZoomReduceLand = findViewById(R.id.land_iv_reduce);
    }

    @Override
    protected void initData() {
        // Configures the rockers at once with whatever mPtzDevCap holds now, so they respond
        // before the capability query returns; the callback below reruns it so the direction mode
        // matches the real capabilities.
        initRockerView();

        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mCmdHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap ptzDevCap) {
                mPtzDevCap = ptzDevCap;
                initRockerView();
            }
        });

        // Device capabilities are only stored here; showUi reads them to decide whether the zoom
        // and focus rows appear.
        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mCmdHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP dev_cap) {
                mDevCap = dev_cap;
            }
        });

        PtzSpeedManager.INSTANCE.getPtzSpeed(mDid, mCmdManager, mCmdHandler, new PtzSpeedCallback() {
            @Override
            public void onSuccess(PTZCFG ptzcfg) {
                mPtzCfg = ptzcfg;
                if (mPtzCfg != null) {
                    // Speed arrives as text; an empty value leaves mPtzSpeed at 0, so getPtzSpeed
                    // falls back to 9, and a non-numeric value makes parseInt throw
                    // NumberFormatException.
                    if (!TextUtils.isEmpty(mPtzCfg.Speed)) {
                        mPtzSpeed = Integer.parseInt(mPtzCfg.Speed);
                    }
                    // Only the portrait rocker gets the centre image, and only once a config
                    // object has arrived; the cast expects the black_center drawable to be a
                    // bitmap drawable.
                    Bitmap centerBm = ((BitmapDrawable) (mContext.getResources().getDrawable(R.drawable.black_center))).getBitmap();
                    mRockerView.setCenterView(centerBm);
                }
            }
        });

        // The touch handlers are attached right away and do not wait for any of the three queries
        // above.
        initFocus();
        initZoom();
    }

    /*初始化 调焦*/
    private void initFocus() {
        // Pressing either plus button starts a near-focus move and releasing calls focusPlusStop;
        // the reduce pair below does the same starting a far-focus move.
        PtzTouchWrapper.OnPtzTouchCallback plusCallback = new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                focusPlusStart();
            }

            @Override
            public void onStop() {
                focusPlusStop();
            }
        };
        PtzTouchWrapper plusTouchWrapper = new PtzTouchWrapper(ivFocusPlus);
        plusTouchWrapper.setPtzTouchCallback(plusCallback);
        PtzTouchWrapper plusLandTouchWrapper = new PtzTouchWrapper(ivFocusPlusLand);
        plusLandTouchWrapper.setPtzTouchCallback(plusCallback);

        PtzTouchWrapper.OnPtzTouchCallback reduceCallback = new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                focusReduceStart();
            }

            @Override
            public void onStop() {
                focusReduceStop();
            }
        };
        PtzTouchWrapper reduceTouchWrapper = new PtzTouchWrapper(ivFocusReduce);
        reduceTouchWrapper.setPtzTouchCallback(reduceCallback);
        PtzTouchWrapper reduceLandTouchWrapper = new PtzTouchWrapper(ivFocusReduceLand);
        reduceLandTouchWrapper.setPtzTouchCallback(reduceCallback);
    }

    /*初始化 变倍*/
    private void initZoom() {
        // Holding a zoom plus button starts a zoom-in and releasing stops it; on release the
        // displayed multiple is refreshed when the device reports a zoom scale bar.
        PtzTouchWrapper.OnPtzTouchCallback plusCallback = new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                zoomPlusStart();
            }

            @Override
            public void onStop() {
                zoomPlusStop();
            }
        };
        PtzTouchWrapper plusTouchWrapper = new PtzTouchWrapper(ivZoomPlus);
        plusTouchWrapper.setPtzTouchCallback(plusCallback);
        PtzTouchWrapper plusLandTouchWrapper = new PtzTouchWrapper(ivZoomPlusLand);
        plusLandTouchWrapper.setPtzTouchCallback(plusCallback);


        PtzTouchWrapper.OnPtzTouchCallback reduceCallback = new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                zoomReduceStart();
            }

            @Override
            public void onStop() {
                zoomReduceStop();
            }
        };
        PtzTouchWrapper reduceTouchWrapper = new PtzTouchWrapper(ivZoomReduce);
        reduceTouchWrapper.setPtzTouchCallback(reduceCallback);
        PtzTouchWrapper reduceLandTouchWrapper = new PtzTouchWrapper(ivZoomReduceLand);
        reduceLandTouchWrapper.setPtzTouchCallback(reduceCallback);
    }

    /**
     * Both rockers report only on state changes, so getDirection can treat each report as a
     * possible switch of direction. With extended PTZ support they use eight directions; otherwise
     * they use DIRECTION_4_ROTATE_45, whose reports getDirection and onSingleClick fold into up,
     * down, left and right.
     */
    private void initRockerView() {
        //竖屏摇杆设置
        mRockerView.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE);
        if (PtzHelper.isShowExtend(mPtzDevCap)) {
            mRockerView.setOnShakeListener(RockerView.DirectionMode.DIRECTION_8, mOnShakeListener);
        } else {
            mRockerView.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, mOnShakeListener);
        }

        //横屏摇杆设置
        mRockerViewLand.setMove(true);
        mRockerViewLand.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE);
        if (PtzHelper.isShowExtend(mPtzDevCap)) {
            mRockerViewLand.setOnShakeListener(RockerView.DirectionMode.DIRECTION_8, mOnShakeListener);
        } else {
            mRockerViewLand.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, mOnShakeListener);
        }
    }


    /*获取变倍倍数*/
    public void getDigitalMultiple() {
        // Asks the device for its current zoom multiple; the zoom stop handlers call this after
        // each release when mDeviceInfo.ZoomScalebar is set.
        CmdDeviceDigitalMultiple cmdDeviceDigitalMultiple = new CmdDeviceDigitalMultiple(mCmdManager);
        cmdDeviceDigitalMultiple.getDigitalMultiple(mDid, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String responseXml, Intent intent) {
                mDigitalMultiple = EasyGson.fromXml(responseXml, DigitalMultiple.class);
                if (mDigitalMultiple != null) {
                    // A non-empty ScaleStep selects the fractional DigitalMultipleDouble for
                    // display, otherwise the whole-number DigitalMultiple is shown. If parsing
                    // yields null, the zoom label keeps its old text and visibility.
                    if (!TextUtils.isEmpty(mDeviceInfo.ScaleStep)) {
                        layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultipleDouble + "");
                    } else {
                        layoutZoom.setDigitalMultiple(mDigitalMultiple.DigitalMultiple + "");
                    }
                    layoutZoom.setVisibility(View.VISIBLE);
                }
                return true;
            }

            @Override
            protected boolean onResponseStatus(RESPONSESTATUS responsestatus, Intent intent) {
                return super.onResponseStatus(responsestatus, intent);
            }
        });
    }

    /**
     * Sends a zoom-in start with the fixed 500 duration and the speed from getPtzSpeed, then shows
     * the zoom-in toast.
     */
    private void zoomPlusStart() {
        ptzStart(AiotLiveAfRockerV2.CMD_ZOOM_IN);
        showToast(R.string.zoomin);
    }

    private void zoomPlusStop() {
        ptzStop(AiotLiveAfRockerV2.CMD_ZOOM_IN);
        // With device info not yet loaded, or without a zoom scale bar, no multiple is requested
        // after the stop.
        if (mDeviceInfo != null && mDeviceInfo.ZoomScalebar) {
            getDigitalMultiple();
        }
    }

    private void zoomReduceStart() {
        ptzStart(AiotLiveAfRockerV2.CMD_ZOOM_OUT);
        showToast(R.string.zoomout);
    }

    private void zoomReduceStop() {
        ptzStop(AiotLiveAfRockerV2.CMD_ZOOM_OUT);
        if (mDeviceInfo != null && mDeviceInfo.ZoomScalebar) {
            getDigitalMultiple();
        }
    }


    private void focusPlusStart() {
        ptzStart(AiotLiveAfRockerV2.CMD_FOCUS_NEAR);
        showToast(R.string.focusnear);
    }

    private void focusPlusStop() {
        ptzStop(AiotLiveAfRockerV2.CMD_FOCUS_FAR);
    }

    private void focusReduceStart() {
        ptzStart(AiotLiveAfRockerV2.CMD_FOCUS_FAR);
        showToast(R.string.focusfar);
    }

    private void focusReduceStop() {
        ptzStop(AiotLiveAfRockerV2.CMD_FOCUS_NEAR);
    }



    @Override
    public void showUi(int landscape) {
        // The whole rocker area is shown first, then each part inside it is shown or hidden from
        // the current capabilities; these fields may still be null if their queries have not yet
        // answered.
        rlRocker.setVisibility(View.VISIBLE);
       UIUtils.setVisibility(mRockerView, PtzHelper.isShowRockerView(mPtzDevCap));
        UIUtils.setVisibility(rlZoom, PtzHelper.isShowZoom(mDevCap, mPtzDevCap));
        UIUtils.setVisibility(rlFocus, PtzHelper.isShowFocus(mDevCap, mPtzDevCap));
    }

    @Override
    public void hideUi() {
        rlRocker.setVisibility(View.GONE);
    }

    /**
     * Zoom and focus path: the duration is always 500 here, whatever getLastTime would give for
     * one-step devices.
     */
    public void ptzStart(String cmd) {
        ptzAction(cmd, "start", 500);
    }

    public void ptzStop(String cmd) {
        ptzAction(cmd, "stop", 500);
    }

    /*控制pzt方向动作*/
    public void ptzAction(String cmdParam, String action, int lastTime) {
        // Channel is always "0", and speed and duration are sent as decimal text; speed 9 with
        // duration 500 become "9" and "500".
        String channel = "0";
        String speed = getPtzSpeed() + "";
        String lastTimestr = lastTime + "";
        DevicesManage.getInstance().ptzNormal(mDid,
                channel,
                cmdParam,
                speed,
                lastTimestr,
                action);
    }

    /*获取PTZ速度*/
    @Override
    public int getPtzSpeed() {
        // Turns the unset speed 0 into 9 and stores it, so later commands and the speed dialog
        // also see 9.
        if (mPtzSpeed == 0) mPtzSpeed = 9;
        return mPtzSpeed;
    }

    /**
     * Flags for which rocker direction currently has a start sent. At most one is true at a time,
     * because every place that sets one first calls onFinish, which stops and clears all of them.
     */
    private boolean isPtzLeft;
    private boolean isPtzRight;
    private boolean isPtzUp;
    private boolean isPtzDown;

    private boolean isPtzLeftUp;
    private boolean isPtzRightUp;
    private boolean isPtzLeftDown;
    private boolean isPtzRightDown;

    /**
     * Turns a rocker direction report into a start command. If that direction's flag is already
     * set nothing is sent, so repeated reports of one direction do not resend; otherwise onFinish
     * stops whatever was moving, start sends the new command and the flag is set.
     */
    private void getDirection(RockerView.Direction direction, RockerView.OnShakeListener onShakeListener) {
        Log.e("tag", "dirction :" + direction.name());
        // isShowExtend selects the eight-direction mapping, where each diagonal sends its own
        // command.
        if (PtzHelper.isShowExtend(mPtzDevCap)) {
            //ptz 8方向
            switch (direction) {
                case DIRECTION_UP:
                    if (!isPtzUp) {
                        onShakeListener.onFinish();
                        start(CMD_PTZ_UP);
                        isPtzUp = true;
                    }
                    break;
                case DIRECTION_DOWN:
                    if (!isPtzDown) {
                        onShakeListener.onFinish();
                        start(CMD_PTZ_DOWN);
                        isPtzDown = true;
                    }
                    break;
                case DIRECTION_LEFT:
                    if (!isPtzLeft) {
                        onShakeListener.onFinish();
                        start(CMD_PTZ_LEFT);
                        isPtzLeft = true;
                    }
                    break;
                case DIRECTION_RIGHT:
                    if (!isPtzRight) {
                        onShakeListener.onFinish();
                        start(CMD_PTZ_RIGHT);
                        isPtzRight = true;
                    }
                    break;
                case DIRECTION_UP_LEFT:
                    if (!isPtzLeftUp) {
                        onShakeListener.onFinish();
                        start(CMD_PTZ_LEFT_UP);
                        isPtzLeftUp = true;
                    }
                    break;
                case DIRECTION_DOWN_LEFT:
                    if (!isPtzLeftDown) {
                        onShakeListener.onFinish();
                        start(CMD_PTZ_LEFT_DOWN);
                        isPtzLeftDown = true;
                    }
                    break;
                case DIRECTION_UP_RIGHT:
                    if (!isPtzRightUp) {
                        onShakeListener.onFinish();
                        start(CMD_PTZ_RIGHT_UP);
                        isPtzRightUp = true;
                    }
                    break;
                case DIRECTION_DOWN_RIGHT:
                    if (!isPtzRightDown) {
                        onShakeListener.onFinish();
                        start(CMD_PTZ_RIGHT_DOWN);
                        isPtzRightDown = true;
                    }
                    break;
            }
        } else {
            //ptz 4方向
            switch (direction) {
                // In four-direction mode each diagonal is folded into one neighbour: up-left goes
                // up, down-right down, down-left left, up-right right. Dragging from up to up-left
                // finds isPtzUp already true, so no new command is sent.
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
                case DIRECTION_LEFT:
                case DIRECTION_DOWN_LEFT:

                    if (!isPtzLeft) {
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
            }
        }
    }

    /**
     * Shared by both rockers, so the flags above track whichever rocker is in use; direction
     * reports pass this listener to getDirection so it can stop the previous move.
     */
    private RockerView.OnShakeListener mOnShakeListener = new RockerView.OnShakeListener() {
        @Override
        public void direction(RockerView.Direction direction) {
            getDirection(direction, this);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFinish() {
            // Runs on release and from getDirection before each new start; it sends a stop for
            // every direction whose flag is set and clears that flag, and sends nothing when no
            // flag is set.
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

        @Override
        public void onSingleClick(RockerView.Direction direction) {
            Log.e("tag", "dirction :" + direction.name());
            // A tap sends one command with a null action instead of a start/stop pair, using the
            // same direction mapping as getDirection; a tap on the centre opens the speed dialog
            // instead.
            if (PtzHelper.isShowExtend(mPtzDevCap)) {
                //ptz 8方向
                switch (direction) {
                    case DIRECTION_UP:
                        action(CMD_PTZ_UP, null);
                        break;
                    case DIRECTION_DOWN:
                        action(CMD_PTZ_DOWN, null);
                        break;
                    case DIRECTION_LEFT:
                        action(CMD_PTZ_LEFT, null);
                        break;
                    case DIRECTION_RIGHT:
                        action(CMD_PTZ_RIGHT, null);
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
                    case DIRECTION_CENTER:
                        showPtzSpeedDialog();
                        break;
                }
            } else {
                //ptz 4方向
                switch (direction) {
                    case DIRECTION_UP:
                    case DIRECTION_UP_LEFT:
                        action(CMD_PTZ_UP, null);
                        break;
                    case DIRECTION_DOWN:
                    case DIRECTION_DOWN_RIGHT:
                        action(CMD_PTZ_DOWN, null);
                        break;
                    case DIRECTION_LEFT:
                    case DIRECTION_DOWN_LEFT:
                        action(CMD_PTZ_LEFT, null);
                        break;
                    case DIRECTION_RIGHT:
                    case DIRECTION_UP_RIGHT:
                        action(CMD_PTZ_RIGHT, null);
                        break;
                    case DIRECTION_CENTER:
                        showPtzSpeedDialog();
                        break;
                }
            }
        }
    };


    /**
     * Rocker path: start and stop go through action and CmdPtz, unlike zoom and focus, which use
     * ptzStart, ptzStop and DevicesManage.
     */
    public void start(String cmdParam) {
        action(cmdParam, "start");
    }

    public void stop(String cmdParam) {
        action(cmdParam, "stop");
    }

    public void action(String cmdParam, String action) {
        String channel = "0";
        String speed = getPtzSpeed() + "";
        // Duration comes from getLastTime, so it is 0 for one-step devices and 500 otherwise.
        String lastTimestr = getLastTime(mPtzDevCap) + "";
        CmdPtz cmdPtz = new CmdPtz(mCmdManager);
        cmdPtz.ptzAction(mDid,
                channel,
                cmdParam,
                speed,
                lastTimestr,
                action, new CmdSerialCallback() {
                    @Override
                    protected boolean onResult(String responseXml, Intent intent) {
                        return false;
                    }

                    @Override
                    public boolean onResponse(String response, Intent intent) {
                        // The outcome is read from the intent's "result" extra; only the two
                        // listed codes show the device_battery_level_is_too_low_ptz message, and
                        // any other result shows nothing.
                        String result = intent.getStringExtra("result");
                        if (!"ok".equals(result) && ("-1859583998".equals(result) || "-1859583997".equals(result))) {
                            showToast(R.string.device_battery_level_is_too_low_ptz);
                        }
                        return true;
                    }
                });
    }

    // devices supporting one-step moves get no duration
    public static int getLastTime(PTZDevCap ptzDevCap) {
        // Null capabilities give 500, the same as a device without one-step support.
        if (ptzDevCap != null && ptzDevCap.PanTile.OneStep.Support) {
            return 0;
        }
        return 500;
    }

    public void showPtzSpeedDialog() {
        // The dialog opens at getPtzSpeed, so a speed that was never read shows as 9.
        PtzSpeedDialog ptzSpeedDialog = new PtzSpeedDialog(mContext, getPtzSpeed());
        ptzSpeedDialog.setCallback(speed -> {
            updatePtzSpeed(speed);
        });
        ptzSpeedDialog.show();
    }

    private void updatePtzSpeed(int speed) {
        // Without a config object there is nothing to carry the speed, so the chosen value is
        // dropped.
        if (mPtzCfg == null) return;
        // A choice of 0 is sent as 1; picking 0 writes "1" into mPtzCfg.Speed.
        if (speed == 0) {
            speed = 1;
        }
        // mPtzCfg.Speed takes the new value before sending, whereas mPtzSpeed changes only in
        // onSaveSuccess.
        mPtzCfg.Speed = speed + "";
        String putPtzSpeedXml = PutXMLString.getPtzSpeedXml2(mPtzCfg);
        // Copied into an effectively final local so the anonymous callback can read the adjusted
        // speed.
        int finalSpeed = speed;
        new CmdPtz(mCmdManager).putPtzSpeed(mDid, putPtzSpeedXml, new CmdSaveCallback() {
            @Override
            protected void onSaveSuccess(RESPONSESTATUS responsestatus, Intent intent) {
                showToast(R.string.modify_suc);
                mPtzSpeed = finalSpeed;
            }

            @Override
            protected void onSaveFailure(RESPONSESTATUS responsestatus, Intent intent) {
                super.onSaveFailure(responsestatus, intent);
                // After the base failure handling, the same two codes checked in action show the
                // device_battery_level_is_too_low_ptz message.
                if ("-1859583998".equals(responsestatus.statusCode) || "-1859583997".equals(responsestatus.statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                }
            }
        });
    }
}
