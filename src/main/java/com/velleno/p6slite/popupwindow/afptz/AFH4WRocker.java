/*
 * Drives a camera's pan, tilt, zoom and focus from a popup panel: a rocker view for direction, and
 * press-and-hold buttons for zoom and focus. initData fetches the PTZ capability, device
 * capability and speed config through asynchronous callbacks; the PTZ capability decides whether
 * the rocker reports eight directions or four directions rotated by 45 degrees. Rocker moves go
 * through CmdPtz with a duration from getLastTime, while zoom and focus go through
 * DevicesManage.ptzNormal with a fixed 500. Eight boolean flags record the running direction so
 * that the old one is stopped before a new one starts. A centre tap opens a speed dialog whose
 * value is saved to the device and then adopted locally.
 */
package com.velleno.p6slite.popupwindow.afptz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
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
import com.velleno.p6slite.dialog.PtzSpeedDialog;
import com.velleno.p6slite.helper.DeviceCapManager;
import com.velleno.p6slite.helper.PtzCapManager;
import com.velleno.p6slite.interfaces.DeviceCapCallback;
import com.velleno.p6slite.interfaces.PtzCapCallback;
import com.velleno.p6slite.interfaces.PtzSpeedCallback;
import com.velleno.p6slite.lib.cmd.CmdManager;
import com.velleno.p6slite.lib.cmd.callback.CmdSerialCallback;
import com.velleno.p6slite.live.helper.PtzHelper;
import com.velleno.p6slite.live.helper.PtzSpeedManager;
import com.velleno.p6slite.live.helper.PtzTouchWrapper;
import com.velleno.p6slite.model.xmlconfig.DEV_CAP;
import com.velleno.p6slite.model.xmlconfig.PTZCFG;
import com.velleno.p6slite.model.xmlconfig.PTZDevCap;
import com.velleno.p6slite.model.xmlconfig.PutXMLString;
import com.velleno.p6slite.model.xmlconfig.RESPONSESTATUS;
import com.velleno.p6slite.utils.UIUtils;
import com.velleno.p6slite.view.RockerView;

public class AFH4WRocker extends BaseAfPtz{
    public static String CMD_FOCUS_FAR = "focus_far";
    public static String CMD_FOCUS_NEAR = "focus_near";
    public static String CMD_PTZ_DOWN = "down";
    public static String CMD_PTZ_LEFT = "left";
    public static String CMD_PTZ_LEFT_DOWN = "leftdown";
    public static String CMD_PTZ_LEFT_UP = "leftup";
    public static String CMD_PTZ_RIGHT = "right";
    public static String CMD_PTZ_RIGHT_DOWN = "rightdown";
    public static String CMD_PTZ_RIGHT_UP = "rightup";
    public static String CMD_PTZ_UP = "up";
    public static String CMD_ZOOM_IN = "zoomin";
    public static String CMD_ZOOM_OUT = "zoomout";
    /**
     * Direction flags shared by the listener and getDirection; each is set only right after
     * onFinish has cleared all of them, so at most one is true at a time.
     */
    private boolean isPtzDown;
    private boolean isPtzLeft;
    private boolean isPtzLeftDown;
    private boolean isPtzLeftUp;
    private boolean isPtzRight;
    private boolean isPtzRightDown;
    private boolean isPtzRightUp;
    private boolean isPtzUp;
    protected ConstraintLayout rlRocker;
    protected RockerView mRockerView;
    protected RelativeLayout rlZoom;
    protected RelativeLayout rlFocus;
    protected ImageView ivFocusPlus;
    protected ImageView ivFocusReduce;
    protected ImageView ivZoomPlus;
    protected ImageView ivZoomReduce;
    /**
     * Zero means no speed known yet; getPtzSpeed turns it into 9 on first read.
     */
    protected int mPtzSpeed = 0;
    /**
     * Stays null until the speed callback delivers a config; a centre tap opens the speed dialog
     * only when this is non-null, and updatePtzSpeed does nothing while it is null.
     */
    protected PTZCFG mPtzCfg;

    /**
     * Receives rocker events: direction changes while dragging, onFinish on release, and
     * onSingleClick for taps.
     */
    private RockerView.OnShakeListener mOnShakeListener = new RockerView.OnShakeListener() {
        public void direction(RockerView.Direction direction) {
            // The listener passes itself so that getDirection can call onFinish to stop the
            // current motion before starting another.
            getDirection(direction,this);
        }

        // Sends stop for whichever direction flags are set and clears them, so nothing is sent
        // when no direction is running; getDirection also calls this before each new start.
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

        public void onStart() {
        }

        // A tap sends one command with a null action argument instead of the start/stop pair used
        // while dragging, and its duration comes from getLastTime.
        public void onSingleClick(RockerView.Direction direction) {

            Log.e("tag", "dirction :" + direction.name());

                // The same capability check as initRockerView and getDirection, so a tap is mapped
                // the same way the rocker was configured.
                if (PtzHelper.isShowExtend(mPtzDevCap)) {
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
                            if(mPtzCfg != null){
                                showPtzSpeedDialog();
                            }
                            break;
                    }
                } else {
                    // In four-direction mode each diagonal folds onto one cardinal: UP_LEFT to up,
                    // DOWN_RIGHT to down, DOWN_LEFT to left, UP_RIGHT to right, matching
                    // getDirection.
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
                            if(mPtzCfg != null){
                                showPtzSpeedDialog();
                            }
                            break;

                    }
                }
        }
    };

    /**
     * Creates the rocker PTZ panel.
     *
     * @param context    the context
     * @param did        the did
     * @param cmdManager the cmd manager
     * @param handler    the handler
     * @param parent     the parent
     */
    public AFH4WRocker(Context context, String did, CmdManager cmdManager, Handler handler, View parent) {
        super(context, did, cmdManager, handler, parent);
    }


    @Override
    protected void initView() {
        super.initView();
        // Binds the rocker container, the rocker, the zoom and focus groups and their four
        // buttons; showUi and the init helpers read these fields, so this must run before them.
        rlRocker = findViewById(R.id.layout_rocker);
        mRockerView = findViewById(R.id.live_af_ptz_rocker);
        rlZoom = findViewById(R.id.rl_ptz_zoom);
        rlFocus = findViewById(R.id.rl_ptz_focus);
        ivFocusPlus = findViewById(R.id.iv_plus_foucus);
        ivFocusReduce = findViewById(R.id.iv_reduce_focus);
        ivZoomPlus = findViewById(R.id.iv_plus);
        ivZoomReduce = findViewById(R.id.iv_reduce);
    }

    @Override
    protected void initData() {
        // The three requests are independent and each writes its own field from its callback; the
        // rocker gets its shake listener only after the PTZ capability arrives, so until then
        // drags and taps on it send nothing.
        PtzCapManager.INSTANCE.getPtzCap(mDid, mCmdManager, mHandler, new PtzCapCallback() {
            @Override
            public void onSuccess(PTZDevCap ptzDevCap) {
                mPtzDevCap = ptzDevCap;
                initRockerView();
            }
        });

        DeviceCapManager.INSTANCE.getDeviceCap(mDid, mCmdManager, mHandler, new DeviceCapCallback() {
            @Override
            public void onSuccess(DEV_CAP dev_cap) {
                mDevCap = dev_cap;
            }
        });

        PtzSpeedManager.INSTANCE.getPtzSpeed(mDid, mCmdManager, mHandler, new PtzSpeedCallback() {
            @Override
            public void onSuccess(PTZCFG ptzcfg) {
                mPtzCfg = ptzcfg;
                if(ptzcfg != null){
                    if(!TextUtils.isEmpty(ptzcfg.Speed)){
                        // Speed must be a decimal integer string; an empty value leaves mPtzSpeed
                        // as it was, so getPtzSpeed still falls back to 9.
                        mPtzSpeed = Integer.parseInt(ptzcfg.Speed);
                    }
                    // The centre image changes only once a config has arrived, which is also the
                    // condition under which a centre tap opens the speed dialog.
                    Bitmap centerView = ((BitmapDrawable) mContext.getResources().getDrawable(R.drawable.black_center)).getBitmap();
                    mRockerView.setCenterView(centerView);
                }
            }
        });

        // The zoom and focus buttons are wired at once, whatever the capabilities; whether they
        // can be seen is decided later in showUi.
        initFocus();
        initZoom();
    }

    private void initFocus() {

        // PtzTouchWrapper calls onStart on press and onStop on release, so each button produces a
        // matched start and stop for one command.
        PtzTouchWrapper.OnPtzTouchCallback focusPlusCallback = new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                focusPlusStart();
            }

            @Override
            public void onStop() {
                focusPlusStop();
            }
        };
        // The "plus" focus button maps to focus_near and the "reduce" button to focus_far.
        new PtzTouchWrapper(ivFocusPlus).setPtzTouchCallback(focusPlusCallback);

        PtzTouchWrapper.OnPtzTouchCallback focusReduceCallback = new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                focusReduceStart();
            }

            @Override
            public void onStop() {
                focusReduceStop();
            }
        };
        new PtzTouchWrapper(ivFocusReduce).setPtzTouchCallback(focusReduceCallback);
    }

    private void initZoom() {
        PtzTouchWrapper.OnPtzTouchCallback zoomPlusCallback = new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                zoomPlusStart();
            }

            @Override
            public void onStop() {
                zoomPlusStop();
            }
        };
        new PtzTouchWrapper(ivZoomPlus).setPtzTouchCallback(zoomPlusCallback);

        PtzTouchWrapper.OnPtzTouchCallback zoomReduceCallback = new PtzTouchWrapper.OnPtzTouchCallback() {
            @Override
            public void onStart() {
                zoomReduceStart();
            }

            @Override
            public void onStop() {
                zoomReduceStop();
            }
        };
        new PtzTouchWrapper(ivZoomReduce).setPtzTouchCallback(zoomReduceCallback);
    }

    private void initRockerView() {
        // State-change mode lets direction be called when the rocker's direction changes, which
        // together with the flags in getDirection gives one start per direction.
        mRockerView.setCallBackMode(RockerView.CallBackMode.CALL_BACK_MODE_STATE_CHANGE);
        // Extended capability enables eight directions; otherwise four rotated by 45 degrees,
        // which is why the handlers fold diagonals onto cardinals in that mode.
        if (PtzHelper.isShowExtend(mPtzDevCap)) {
            mRockerView.setOnShakeListener(RockerView.DirectionMode.DIRECTION_8, mOnShakeListener);
        } else {
            mRockerView.setOnShakeListener(RockerView.DirectionMode.DIRECTION_4_ROTATE_45, mOnShakeListener);
        }
    }

    private void zoomPlusStart() {
        // Start and stop for a button always use the same command string, so the device can pair
        // them.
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
        ptzStop(CMD_FOCUS_NEAR);
    }

    private void focusReduceStart() {
        ptzStart(CMD_FOCUS_FAR);
        showToast(R.string.focusfar);
    }

    private void focusReduceStop() {
        ptzStop(CMD_FOCUS_FAR);
    }

    @Override
    public void showUi(int mScreenSizeType) {
        // The container is shown first, then each part is shown or hidden from the capabilities
        // fetched in initData.
        rlRocker.setVisibility(View.VISIBLE);

        UIUtils.setVisibility(mRockerView, PtzHelper.isShowRockerView(mPtzDevCap));
        UIUtils.setVisibility(rlZoom, PtzHelper.isShowZoom(mDevCap, mPtzDevCap));
        UIUtils.setVisibility(rlFocus, PtzHelper.isShowFocus(mDevCap, mPtzDevCap));
    }

    @Override
    public void hideUi() {
        rlRocker.setVisibility(View.GONE);
    }


    public void ptzStart(String cmd) {
        // Zoom and focus use a fixed 500 duration, unlike rocker moves, whose duration depends on
        // the one-step capability.
        ptzAction(cmd, "start", 500);
    }

    public void ptzStop(String cmd) {
        ptzAction(cmd, "stop", 500);
    }

    public void ptzAction(String cmd, String action, int duration) {
        // Speed and duration are sent as decimal strings; with mPtzSpeed at 0 this sends "9" and
        // "500". The second argument is passed as the literal "0".
        String sSpeed = getPtzSpeed() + "";
        String sDuration = duration + "";
        DevicesManage.getInstance().ptzNormal(mDid, "0", cmd, sSpeed, sDuration, action);
    }

    public int getPtzSpeed() {
        // Writes the default back into the field, so after the first read the panel and the speed
        // dialog both see 9 instead of 0.
        if(mPtzSpeed == 0) mPtzSpeed = 9;
        return mPtzSpeed;
    }

    /**
     * Drag handler: each case checks its flag so repeated reports of the same direction send
     * nothing; on a change it stops everything, starts the new direction and sets its flag.
     * Example in eight-direction mode: UP then UP_RIGHT sends stop up, then start rightup, leaving
     * only isPtzRightUp true.
     */
    private void getDirection(RockerView.Direction direction, RockerView.OnShakeListener mOnShakeListener) {
        Log.e("tag", "dirction :" + direction.name());


            if (PtzHelper.isShowExtend(mPtzDevCap)) {
                switch (direction) {
                    case DIRECTION_UP:
                        if (!isPtzUp) {
                            mOnShakeListener.onFinish();
                            start(CMD_PTZ_UP);
                            isPtzUp = true;
                        }
                        break;
                    case DIRECTION_DOWN:
                        if (!isPtzDown) {
                            mOnShakeListener.onFinish();
                            start(CMD_PTZ_DOWN);
                            isPtzDown = true;
                        }
                        break;
                    case DIRECTION_LEFT:
                        if (!isPtzLeft) {
                            mOnShakeListener.onFinish();
                            start(CMD_PTZ_LEFT);
                            isPtzLeft = true;
                        }
                        break;
                    case DIRECTION_RIGHT:
                        if (!isPtzRight) {
                            mOnShakeListener.onFinish();
                            start(CMD_PTZ_RIGHT);
                            isPtzRight = true;
                        }
                        break;
                    case DIRECTION_UP_LEFT:
                        if (!isPtzLeftUp) {
                            mOnShakeListener.onFinish();
                            start(CMD_PTZ_LEFT_UP);
                            isPtzLeftUp = true;
                        }
                        break;
                    case DIRECTION_UP_RIGHT:
                        if (!isPtzRightUp) {
                            mOnShakeListener.onFinish();
                            start(CMD_PTZ_RIGHT_UP);
                            isPtzRightUp = true;
                        }
                        break;
                    case DIRECTION_DOWN_LEFT:
                        if (!isPtzLeftDown) {
                            mOnShakeListener.onFinish();
                            start(CMD_PTZ_LEFT_DOWN);
                            isPtzLeftDown = true;
                        }
                        break;
                    case DIRECTION_DOWN_RIGHT:
                        if (!isPtzRightDown) {
                            mOnShakeListener.onFinish();
                            start(CMD_PTZ_RIGHT_DOWN);
                            isPtzRightDown = true;
                        }
                        break;
                    // CENTER reaches this default and sends nothing while dragging; only a tap on
                    // the centre opens the speed dialog.
                    default:
                        break;
                }
            } else {
                // The four-direction mapping matches onSingleClick; CENTER has no case here, so it
                // falls through the switch and sends nothing.
                switch (direction) {
                    case DIRECTION_UP:
                    case DIRECTION_UP_LEFT:
                        if (!isPtzUp) {
                            mOnShakeListener.onFinish();
                            start(CMD_PTZ_UP);
                            isPtzUp = true;
                        }
                        break;
                    case DIRECTION_DOWN:
                    case DIRECTION_DOWN_RIGHT:
                        if (!isPtzDown) {
                            mOnShakeListener.onFinish();
                            start(CMD_PTZ_DOWN);
                            isPtzDown = true;
                        }
                        break;
                    case DIRECTION_LEFT:
                    case DIRECTION_DOWN_LEFT:
                        if (!isPtzLeft) {
                            mOnShakeListener.onFinish();
                            start(CMD_PTZ_LEFT);
                            isPtzLeft = true;
                        }
                        break;
                    case DIRECTION_RIGHT:
                    case DIRECTION_UP_RIGHT:
                        if (!isPtzRight) {
                            mOnShakeListener.onFinish();
                            start(CMD_PTZ_RIGHT);
                            isPtzRight = true;
                        }
                        break;

                }
            }


    }

    /**
     * Starts or stops a rocker move through CmdPtz, which reports a result, unlike ptzStart and
     * ptzStop, which call DevicesManage directly.
     */
    public void start(String action) {
        action(action, "start");

    }

    public void stop(String action) {
        action(action, "stop");
    }

    public void action(String action, String sActionP) {

        String sSpeed = getPtzSpeed() + "";
        // Duration 0 when the device supports one-step pan/tilt, otherwise 500, for example "500"
        // when the capability has not arrived yet.
        String sDuration = getLastTime(mPtzDevCap) + "";
        new CmdPtz(mCmdManager).ptzAction(mDid, "0", action, sSpeed, sDuration, sActionP, new CmdSerialCallback() {
            @Override
            protected boolean onResult(String xmlString, Intent intent) {
                return false;
            }

            @Override
            public boolean onResponse(String xmlString, Intent intent) {
                // The outcome is read from the "result" extra; for the two listed codes a
                // low-battery toast is shown, and any other non-ok result gives no feedback.
                String result = intent.getStringExtra("result");
                if (!"ok".equals(result)) {
                    if ("-1859583998".equals(result) || "-1859583997".equals(result)) {
                        showToast(R.string.device_battery_level_is_too_low_ptz);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Returns 0 only when a capability is present and marks one-step pan/tilt as supported; a null
     * capability yields 500.
     */
    public static int getLastTime(PTZDevCap mPTZDevCap) {
        if (mPTZDevCap != null && mPTZDevCap.PanTile.OneStep.Support) {
            return 0;
        } else {
            return 500;
        }
    }

    public void showPtzSpeedDialog(){
        // The dialog opens at the current effective speed, so a never-set speed shows as 9.
        PtzSpeedDialog ptzSpeedDialog = new PtzSpeedDialog(mContext,getPtzSpeed());
        ptzSpeedDialog.setCallback((speed)->{
            updatePtzSpeed(speed);
        });
        ptzSpeedDialog.show();
    }

    /**
     * Sends a new speed to the device; speed 0 is raised to 1, so picking 0 stores "1" and any
     * other value is kept as given.
     */
    private void updatePtzSpeed(int speed){
        if(mPtzCfg == null) return;
        int ptzSpeed;
        if(speed==0){
            ptzSpeed = 1;
        }else{
            ptzSpeed = speed;
        }
        // The config object is changed before the save, while mPtzSpeed changes only on success,
        // so after a failure the two can differ until the next successful save.
        mPtzCfg.Speed = ptzSpeed + "";
        String getXml =  PutXMLString.getPtzSpeedXml2(mPtzCfg);
        new CmdPtz(mCmdManager).putPtzSpeed(mDid, getXml, new CmdSaveCallback() {

            protected void onSaveSuccess(RESPONSESTATUS state, Intent intent) {
                showToast(R.string.modify_suc);
                // The new speed is used by later commands only after the device accepts it.
                mPtzSpeed = ptzSpeed;
            }

            protected void onSaveFailure(RESPONSESTATUS state, Intent intent) {
                // The base failure handling runs first, then the same two codes as in action show
                // the low-battery toast.
                super.onSaveFailure(state, intent);
                String statusCode = state.statusCode;
                if ("-1859583998".equals(statusCode) || "-1859583997".equals(statusCode)) {
                    showToast(R.string.device_battery_level_is_too_low_ptz);
                }
            }
        });
    }
}
